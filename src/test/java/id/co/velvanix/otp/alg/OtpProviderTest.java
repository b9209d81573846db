package id.co.velvanix.otp.alg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OtpProvider's public calls, under Robolectric so the Mac names are checked where the app runs. */
@RunWith(RobolectricTestRunner.class)
public class OtpProviderTest {

	/**
	 * The RFC 6238 seeds: 20 ASCII bytes for HMAC-SHA1 and 64 for HMAC-SHA512.
	 */
	private static final byte[] KEY20 = "12345678901234567890".getBytes();
	private static final byte[] KEY64 = "1234567890123456789012345678901234567890123456789012345678901234".getBytes();

	@Test
	public void rfc6238Sha1Vectors() {
		// Seconds from the RFC's SHA-1 table; the last one is beyond int range, so the times are
		// longs.
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] otps = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++) {
			// The time is passed in milliseconds, hence the factor of 1000. With a 30-second step,
			// 59 s gives counter 1.
			assertEquals(otps[i], OtpProvider.generateOTP(KEY20, times[i] * 1000, 8, OtpProvider.HMACSHA1, 0, 30, false));
		}
	}

	@Test
	public void checksumDigitAndAppDefaultAndUnknownAlgorithm() {
		// timeStep 0 counts raw: counters 0 and 1 are RFC 4226's 755224 and 287082, plus their Luhn digit
		assertEquals("7552243", OtpProvider.generateOTP(KEY20, 0, 6, OtpProvider.HMACSHA1, 0, 0, true));
		assertEquals("2870822", OtpProvider.generateOTP(KEY20, 1, 6, OtpProvider.HMACSHA1, 0, 0, true));
		// the app's call: HMAC-SHA512, truncation offset masked with 0x3B
		assertEquals("572605", OtpProvider.generateOTP(KEY64, 1234567890000L, 6, 0, 30, false));
		// Algorithm 1 is unknown, and the call returns the string "error" rather than throwing.
		assertEquals("error", OtpProvider.generateOTP(KEY20, 0, 6, 1, 0, 30, false));
	}

	@Test
	public void activationCode() {
		assertEquals("514483854944", OtpProvider.generateActivationCode(KEY64, 1234567890L, 12));
		assertEquals("91819949", OtpProvider.generateActivationCode(KEY20, 59L, 8));
	}
}
