package id.co.velvanix.otp.alg;

/**
 * Counts time steps of a fixed length: the TOTP counter value of a moment.
 */
public class TotpCounter {

	/** Length of one step in seconds. */
	private final long timeStep;

	public TotpCounter(long timeStep) {
		this.timeStep = timeStep;
	}

	/** The step that holds the given time in milliseconds. */
	public long getValueAtTime(long timeMillis) {
		// floorDiv puts times before the epoch in negative steps. With 30 s steps, 59999 ms gives
		// 1 and 60000 gives 2.
		return Math.floorDiv(timeMillis, timeStep * 1000);
	}

	/** The time in milliseconds at which the given step starts. */
	public long getValueStartTime(long value) {
		return value * timeStep * 1000;
	}
}
