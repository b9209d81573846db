/*
 * Shows a time-based one-time code as six digit fields plus ten progress dots, driven by a
 * countdown task. The constructor binds the views and starts the task. On each 3-second tick the
 * task's listener recolours the dots. When the counter value changes, the listener decrypts the
 * stored seed, computes a fresh code and resets all dots to grey. stopCountdownTask and
 * startCountdownTask let an owner pause and resume these updates.
 */
package id.co.velvanix.otp.tab;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.velvanix.otp.R;
import id.co.velvanix.otp.alg.OtpProvider;
import id.co.velvanix.otp.alg.TotpClock;
import id.co.velvanix.otp.alg.TotpCountdownTask;
import id.co.velvanix.otp.alg.TotpCounter;
import id.co.velvanix.otp.util.OtpConfig;
import id.co.velvanix.otp.util.OtpDataManager;

import net.melvivio.notp.android.cipher.NSafer;

public class GeneratorOTP {
	private String TAG = GeneratorOTP.class.getName();

	private ImageView[] processDot = new ImageView[10];
	private TextView[] notNum = new TextView[6];
	private TotpCountdownTask task = null;

	Context context = null;

	private TotpCountdownTask.Listener listener = new TotpCountdownTask.Listener() {

		@Override
		public void onTotpCountdown(long millisRemaining) {
			// The number of green dots is ten minus the whole ticks left. With 12000 ms left,
			// ticksLeft is 4 and dots 0 to 5 turn green. When more than ten ticks remain, no dot
			// changes.
			int ticksLeft = (int)(millisRemaining/3000);
			for (int i = 0; i < processDot.length - ticksLeft; i++) {
				processDot[i].setImageResource(R.drawable.np_pgsdotgreen);
				processDot[i].refreshDrawableState();
			}
		}

		@Override
		public void onTotpCounterValueChanged() {
			// The seed is decrypted anew on each counter change, and only the resulting code is
			// put on screen.
			byte[] decoded_seed = NSafer.getInsatence().decrypt(OtpDataManager.getInstance().getSeed(), OtpDataManager.getInstance().getEnc_secret());
			char[] charOtp = generatorOTP(decoded_seed).toCharArray();
			// The generated code must hold at least six characters, one per digit field.
			for (int i = 0; i < notNum.length; i++) {
				notNum[i].setText(charOtp[i] + "");
			}
			
			for (int i = 0; i < processDot.length; i++) {
				processDot[i].setImageResource(R.drawable.np_pgsdotgrey);
				processDot[i].refreshDrawableState();
			}
		}
	};

	private ImageButton btnQuit;

	public GeneratorOTP(Context context, View view) {
		this.context = context;
		for (int i = 0; i < notNum.length; i++) {
			// Relies on the resource ids of the six digit fields, and below those of the ten dots,
			// being consecutive numbers.
			notNum[i] = (TextView) view.findViewById(R.id.notNum1 + i);
			notNum[i].setTextSize(20f);
		}
		for (int i = 0; i < processDot.length; i++) {
			processDot[i] = (ImageView) view.findViewById(R.id.processDot01 + i);
		}

		btnQuit = (ImageButton) view.findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabsFragment.QuitDialogFragment newFragment = new TabsFragment.QuitDialogFragment();
			    newFragment.show(TabsFragment.getManager(), "alert");
			}
		});

		startCountdownTask();
	}

	public void stopCountdownTask() {
		if (task != null) {
			task.stop();
			task = null;
		}
	}

	public void startCountdownTask() {
		// Does nothing while a task exists, so repeated calls never start a second ticker.
		if (task == null) {
			// Ticks every 3000 ms, which matches the 3000 divisor in onTotpCountdown.
			task = new TotpCountdownTask(new TotpCounter(OtpConfig.INTERVAL), new TotpClock(), 3000);
			task.setListener(listener);
			task.startAndNotifyListener();
		}
	}

	private String generatorOTP(byte[] seed) {
		// Computes the code for the current TotpClock time with the configured length and
		// interval.
		return OtpProvider.generateOTP(seed, TotpClock.currentTimeMillis(), OtpConfig.OTP_LENGTH, 0, OtpConfig.INTERVAL, false);
	}

}
