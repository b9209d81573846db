/*
 * Loads the bundled help page, html/index.html from the app's assets, into the WebView with id
 * infoViewer when constructed.
 */
package id.co.velvanix.otp.tab;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import id.co.velvanix.otp.R;

public class HelpPage {
	private String TAG = HelpPage.class.getName();

	Context context = null;

	public HelpPage(Context context, View view) {
		this.context = context;
		WebView webView = (WebView) view.findViewById(R.id.infoViewer);

		webView.loadUrl("file:///android_asset/html/index.html");
	}
}
