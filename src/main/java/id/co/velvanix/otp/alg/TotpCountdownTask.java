package id.co.velvanix.otp.alg;

import android.os.Handler;

/**
 * Ticks on the thread that creates it, every period milliseconds within the TOTP step, telling its
 * listener how many milliseconds are left in the step and when the counter value changes.
 */
public class TotpCountdownTask implements Runnable {

	public interface Listener {
		void onTotpCountdown(long millisRemaining);

		void onTotpCounterValueChanged();
	}

	private final TotpCounter counter;
	private final long period;
	/**
	 * Created on the constructing thread's Looper, so the listener is called there.
	 */
	private final Handler handler = new Handler();
	private Listener listener;
	/**
	 * MIN_VALUE makes the first run always report a change.
	 */
	private long lastCounterValue = Long.MIN_VALUE;
	private boolean stopped = false;

	/** The time comes from TotpClock's static currentTimeMillis, so clock is not kept. */
	public TotpCountdownTask(TotpCounter counter, TotpClock clock, long period) {
		this.counter = counter;
		this.period = period;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Tells the listener the current state at once, then keeps ticking until stop(). */
	public void startAndNotifyListener() {
		stopped = false;
		run();
	}

	public void stop() {
		stopped = true;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (stopped) {
			return;
		}
		long now = TotpClock.currentTimeMillis();
		long value = counter.getValueAtTime(now);
		if (value != lastCounterValue) {
			lastCounterValue = value;
			if (listener != null) {
				listener.onTotpCounterValueChanged();
			}
		}
		// Milliseconds left until the next step, between 1 and one step long.
		long remaining = counter.getValueStartTime(value + 1) - now;
		if (listener != null) {
			listener.onTotpCountdown(remaining);
		}
		// The next tick falls on the next multiple of period left in the step.
		long delay = remaining % period;
		// For example, 25300 ms left with a period of 1000 waits 300; at 25000 left it waits a
		// full period.
		handler.postDelayed(this, delay == 0 ? period : delay);
	}
}
