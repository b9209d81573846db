package id.co.velvanix.otp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import id.co.velvanix.otp.tab.TabsFragment;

/**
 * Holds the OTP, TimeSync and HELP tabs of TabsFragment once the PIN has unlocked the token.
 */
public class NotpTabActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes first, because the transaction below targets tabs_container in this layout.
		setContentView(R.layout.notp_tabs);

		// A retained TabsFragment comes back by itself after a configuration change.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.tabs_container, new TabsFragment()).commit();
		}
	}
}
