/*
 * Provides the shared base for the nFilter keypad screens. initUtil copies the layout flags and
 * heights from the NFilterViewTO into fields. init_nsafer then builds an NFilterIP and sets up its
 * key material, and the height helpers turn the display size into per-row button heights.
 * Subclasses fill in the empty hooks getResource, reset, remove and configurationChanged. mHandler
 * drives the repeated delete while a backspace key is held.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterLOG;

import java.util.Vector;

public class NFilterCommonUtil {

	/**
	 * Message code that mHandler treats as "delete again"; removing this message from mHandler is
	 * what stops the repeat.
	 */
	public final int BACKSPACE_LONG_PRESS = 0;
	protected Context context = null;
	protected Activity activity = null;
	protected ImageButton[] keyButton = null;
	protected String defPackage = null;
	protected Resources resources  = null;
	protected NFilterViewTO nFilterViewTO = null;
	protected Vector<NFilterOnClickListener> listeners;
	protected NFilterOnClickListener onClickListener;
	protected boolean backgroundClickable = true;
	protected boolean viewTopLayoutable = true;
	protected boolean bottomDoneButtonable = false;
	protected int maxKeyPadHeight = 0;
	protected int marginHeight = 0;
	protected boolean BackgroundClickClose = false;

	/**
	 * Stays null until init_nsafer runs, so anything using nftip must come after a successful
	 * init_nsafer.
	 */
	NFilterIP nftip = null;

	/*
	 * 메시지 0을 받으면 remove()를 호출하고 다시 메시지 0을 보낸다.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == BACKSPACE_LONG_PRESS) {
				// Message 0 re-posts itself 100 ms after every remove(), so a held delete key erases
				// one character at a time until ACTION_UP removes message 0.
				remove();
				mHandler.sendEmptyMessageDelayed(BACKSPACE_LONG_PRESS, 100);
			}
		}
	};

	public NFilterCommonUtil(Context context, NFilterViewTO nFilterViewTO) {
		// Passing an empty package makes initUtil fall back to the context's own package name.
		initUtil(context, "", nFilterViewTO);

	}

	public NFilterCommonUtil(Context context, String defPackage, NFilterViewTO nFilterViewTO) {
		initUtil(context, defPackage, nFilterViewTO);
	}

	/*
	 * 하위 클래스에서 리소스를 가져오기 위해 재정의하여 사용
	 */
	public boolean getResource(DisplaySizeManager displaySizeManager) {
		return false;
	}

	public void initUtil(Context context, String defPackage, NFilterViewTO nFilterViewTO) {

		this.context = context;
		// The context must be an Activity or this cast throws ClassCastException. The layout
		// lookups and alert depend on that activity.
		this.activity = (Activity) context;

		// defPackage must not be null, since equals is called on it; only the exact empty string
		// triggers the fallback.
		if (defPackage.equals(""))
			defPackage = context.getPackageName();

		this.defPackage = defPackage;
		this.resources = context.getResources();
		this.nFilterViewTO = nFilterViewTO;
		this.listeners = new Vector<>();
		this.backgroundClickable = nFilterViewTO.isBackgroundClickable();
		this.viewTopLayoutable = nFilterViewTO.isViewTopLayoutable();
		this.bottomDoneButtonable = nFilterViewTO.isBottomDoneButtonable();
		this.maxKeyPadHeight = nFilterViewTO.getMaxKeyPadHeight();
		this.marginHeight = nFilterViewTO.getMarginHeight();
		this.BackgroundClickClose = nFilterViewTO.isBackgroundClickClose();
		if (NFilterLOG.debug) {

			// Wrapped so that a failure building the String from the field name cannot abort
			// initialisation; the exception is dropped and logging carries on.
			try {
				NFilterLOG.i("NFilterCommonUtil", "FieldName :: " + new String(nFilterViewTO.getFieldName()));
			} catch (Exception ex) {

			}
			NFilterLOG.i("NFilterCommonUtil", "KeypadType :: " + nFilterViewTO.getKeypadType());
			NFilterLOG.i("NFilterCommonUtil", "MaxLength :: " + nFilterViewTO.getMaxLength());
			NFilterLOG.i("NFilterCommonUtil", "PadOption :: " + nFilterViewTO.getPadOption());
			NFilterLOG.i("NFilterCommonUtil", "PlainData :: " + nFilterViewTO.isPlainNormalData());
			NFilterLOG.i("NFilterCommonUtil", "XMLPublickKey :: " + nFilterViewTO.getServerXMLPublickKey());
			try {
				NFilterLOG.i("NFilterCommonUtil", "ServerPublickKey :: " + new String(nFilterViewTO.getServerPublickKey()));
			} catch (Exception ex) {

			}
			NFilterLOG.i("NFilterCommonUtil", "ShiftDoubleTap :: " + nFilterViewTO.isShiftDoubleTap());

			NFilterLOG.i("NFilterCommonUtil", "viewTopLayoutable ::" + this.viewTopLayoutable);
			NFilterLOG.i("NFilterCommonUtil", "backgroundClickable ::" + this.backgroundClickable);
			NFilterLOG.i("NFilterCommonUtil", "bottomDoneButtonable ::" + this.bottomDoneButtonable);
			NFilterLOG.i("NFilterCommonUtil", "maxKeyPadHeight ::" + this.maxKeyPadHeight);
			NFilterLOG.i("NFilterCommonUtil", "marginHeight ::" + this.marginHeight);
			NFilterLOG.i("NFilterCommonUtil", "BackgroundClickClose ::" + this.BackgroundClickClose);
		}

	}

	protected void reset() {

	}

	/*
	 * Config 값이 바뀜
	 */
	public void configurationChanged(DisplaySizeManager displaySizeManager) {

	}

	protected void remove() {

	}

	public void nFilterAddListener() {

		try {

			// A listener set on the view object wins; otherwise the context itself must implement
			// NFilterOnClickListener. If it does not, the cast fails, only a log line is written,
			// nothing is added and onClickListener keeps its previous value.
			if (nFilterViewTO.getnFilterOnClickListener() == null) {

				this.onClickListener = (NFilterOnClickListener) context;
			} else {
				this.onClickListener = nFilterViewTO.getnFilterOnClickListener();
			}

			// Each call appends again, so calling this twice registers the same listener twice.
			listeners.addElement(this.onClickListener);

		} catch (ClassCastException e) {

			NFilterLOG.i("NFilterCommonUtil", "ClassCastException (nFilterOnClickListener)");
		}

	}

	/*
	 * NSafer에게 Lib, 암호화 초기화 및 세팅
	 */
	protected boolean init_nsafer() {
		nftip = new NFilterIP(activity);

		String xmlPublicKey = this.nFilterViewTO.getServerXMLPublickKey();

		// With a non-empty XML key value, it is passed to ECDHProtocol(String), which fetches the
		// server key. If that fails, an alert that finishes the activity is shown and false is
		// returned. getServerXMLPublickKey must not return null.
		if (!xmlPublicKey.equals("")) {

			if (nftip.ECDHProtocol(xmlPublicKey)) {
				nftip.Rensponder();
			} else {

				alert("서버연결실패", "잠시 후 다시 시도하여 주시기 바랍니다.");

				return false;
			}

		} else {

			// Otherwise, raw server key bytes, if present, are handed over as a Base64 string. If
			// none are given, a locally generated key pair supplies the public key. Rensponder
			// always runs last because it needs sPublickey already set.
			if (this.nFilterViewTO.getServerPublickKey().length > 0) {

				nftip.setServerPublicKey(new String(this.nFilterViewTO.getServerPublickKey()));

				nftip.Rensponder();

			} else {

				nftip.ECDHProtocol();
				nftip.Rensponder();

			}

		}

		return true;
	}

	/*
	 * RelativeLayout의 높이를 가져오기 위해 사용
	 */
	protected int getTopLayoutHeight(String key_top) {

		RelativeLayout view_key_top = (RelativeLayout) activity
				.findViewById(resources.getIdentifier(key_top, "id", defPackage));

		// Reads the declared height from the layout params, not the measured height. The parent
		// must be a LinearLayout or the cast fails.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view_key_top.getLayoutParams();

		NFilterLOG.i("checkViewHeight", "view_key_top.getHeight(); => " + param.height);

		return this.viewTopLayoutable ? param.height : 0;

	}

	/*
	 * 키패드의 행간(가로 방향)의 간격을 구하는 함수 (키패드의 row를 구하기 위해서) XML에서 key name으로 bottomMargin,
	 * topMargin 정보를 가져온다.
	 */
	protected int getRowMarginHeight(String keyName) {

		// The view id is looked up by name, e.g. keyName "num" resolves the id "nf_key_num" in
		// defPackage. findViewById returns null if no such view exists.
		String tempStr = "nf_key_" + keyName;

		LinearLayout linearlayout = ((LinearLayout) activity
				.findViewById(resources.getIdentifier(tempStr, "id", defPackage)));

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) linearlayout.getLayoutParams();
		NFilterLOG.i("checkViewHeight", tempStr + " param.bottomMargin => " + param.bottomMargin);
		NFilterLOG.i("checkViewHeight", tempStr + " param.topMargin => " + param.topMargin);
		return param.bottomMargin + param.topMargin;
	}

	/*
	 * 키패드가 사용할 수 있는 높이에 따라서 계산을 해주는 함수
	 */
	protected int keypadHeight(DisplaySizeManager displaySizeManager, int row, int minusHeight) {

		int tempBtnHeight = 0;
		int tempMaxKeyPadHeight = this.maxKeyPadHeight;

		// A configured maximum at or above the screen height is clamped. For example, max 2000,
		// screen 1800, minusHeight 100 and marginHeight 50 give 1650.
		if (tempMaxKeyPadHeight >= displaySizeManager.getHeight()) {

			tempMaxKeyPadHeight = displaySizeManager.getHeight() - minusHeight - this.marginHeight;

			NFilterLOG.i("keypadHeight", "maxKeyPadHeight => " + this.maxKeyPadHeight);
			NFilterLOG.i("keypadHeight", "displaySizeManager.getHeight() => " + displaySizeManager.getHeight());

		}

		// The top bar counts as an extra row. row must be positive after this step or the division
		// below throws.
		if (this.viewTopLayoutable)
			row++;

		if (tempMaxKeyPadHeight == 0) {

			tempBtnHeight = displaySizeManager.getBtnHeight() - this.nFilterViewTO.getButtonHeight();
		} else {
			// Continuing the example with row 4 plus the top bar: (1650 - 100) / 5 = 310 per
			// button. With no maximum configured (0), the display manager's button height minus
			// the configured offset is used instead.
			tempBtnHeight = (tempMaxKeyPadHeight - minusHeight) / row;
		}

		NFilterLOG.i("keypadHeight", "tempBtnHeight tempBtnHeight => " + tempBtnHeight);
		return tempBtnHeight;
	}

	/*
	 * 기능키의 TOP의 사이즈를 계산을 해주는 함수
	 */
	protected int funKeyTOPHeight(DisplaySizeManager displaySizeManager, int row, int minusHeight) {

		int tempBtnHeight = 0;
		int tempMaxKeyPadHeight = this.maxKeyPadHeight;

		// Same clamp as keypadHeight.
		if (tempMaxKeyPadHeight >= displaySizeManager.getHeight()) {

			tempMaxKeyPadHeight = displaySizeManager.getHeight() - minusHeight - this.marginHeight;

		}

		if (tempMaxKeyPadHeight == 0) {

			tempBtnHeight = displaySizeManager.getBtnHeight() - this.nFilterViewTO.getButtonHeight();
		} else {
			// Unlike keypadHeight, this adds no row for the top bar and does not subtract
			// minusHeight again. For example, max 900 on an 1800-high screen with row 3 gives 300.
			tempBtnHeight = tempMaxKeyPadHeight / row;
		}

		NFilterLOG.i("funKeyTOPHeight", "tempBtnHeight tempBtnHeight => " + tempBtnHeight);
		return tempBtnHeight;
	}

	/*
	 * 알림창을 띄우고 확인을 누르면 액티비티를 종료한다.
	 */
	private void alert(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(message);
		// Dismissing also finishes the activity, so after a failed key fetch the keypad screen
		// closes.
		ad.setPositiveButton("알림", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				activity.finish();

			}
		});
		ad.show();

	}

}
