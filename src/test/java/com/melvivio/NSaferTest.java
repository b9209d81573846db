/*
 * Runs the app's NSafer and the com NSafer as two ends of a key exchange: both derive the same
 * key, ciphertext crosses between them, and keys that differ must fail. It also checks that a
 * keypad and a holder of the same key draw identical generator output, and that NFilterUtills
 * turns per-key bytes back into the typed text.
 */
package com.melvivio;

import static org.junit.Assert.*;

import com.melvivio.nfilter.util.NFilterUtills;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSaferTest {

	/** HandshakeAsync (app, net NSafer) against the stand-in (com NSafer), then the token kept under the PIN. */
	@Test
	public void handshakeKeysAgreeAndBothClassesRoundTrip() {
		net.melvivio.notp.android.cipher.NSafer app = net.melvivio.notp.android.cipher.NSafer.getInsatence();
		NSafer server = new NSafer();
		byte[][] a = app.GenerateKeypair(), s = server.GenerateKeypair();
		byte[] key = app.DeriveKey(s[0], a[1]);
		server.DeriveKey(a[0], s[1]);
		assertEquals(32, key.length);
		// The app returns its key while the com NSafer keeps it, and both hold the same 32 bytes.
		assertArrayEquals(key, server.getSecureKey());

		byte[] id = "user01".getBytes();
		byte[] enc = app.encrypt(key, id);
		// The cipher keeps length: 6 bytes in, 6 out.
		assertEquals(id.length, enc.length);
		assertFalse(Arrays.equals(id, enc));
		assertArrayEquals(id, server.decrypt(server.Base64Decode(app.Base64Encoder(enc))));

		byte[] secret = new byte[64];
		new Random(1).nextBytes(secret);
		String token = server.Base64Encode(server.encrypt(secret));
		assertArrayEquals(secret, app.decrypt(key, app.Base64Decoder(token)));
		// NSaferJNI's ctr hashes a key not of 16, 24 or 32 bytes with SHA-256, so a 6-byte PIN
		// works as an AES key.
		byte[] stored = app.encrypt("abc123".getBytes(), secret); // a PIN is shorter than 16 bytes
		assertArrayEquals(secret, app.decrypt("abc123".getBytes(), stored));

		NSafer other = new NSafer();
		other.DeriveKey(s[0], other.GenerateKeypair()[1]);
		// A third key pair, a wrong PIN and a malformed public key must all fail rather than round
		// trip.
		assertFalse(Arrays.equals(id, other.decrypt(enc)));
		assertFalse(Arrays.equals(secret, app.decrypt("abc124".getBytes(), stored)));
		assertNull(app.DeriveKey("not a key".getBytes(), a[1]));
	}

	/** The keypad (NFilterIP.Rensponder) and a server holding the same key replay every generator. */
	@Test
	public void keypadGeneratorsReplayAndStayInRange() {
		NSafer server = new NSafer(), pad = new NSafer();
		byte[][] s = server.GenerateKeypair(), p = pad.GenerateKeypair();
		pad.NF_DeriveZ(s[0], p[1]);
		server.DeriveKey(p[0], s[1]);
		// The server seeds its generators with a copy of the shared key, so its streams draw what
		// pad's do.
		server.setSeed(server.getSecureKey().clone());

		byte[] perm = pad.GenPermutation(10);
		assertPermutation(perm, 10);
		assertArrayEquals(perm, server.GenPermutation(10));
		byte[] digits = pad.GenPermutationChar(10); // the char pad's digit row
		assertPermutation(digits, 10);
		assertArrayEquals(digits, server.GenPermutationChar(10));
		NSafer other = new NSafer();
		other.setSeed(new byte[32]);
		assertFalse(Arrays.equals(perm, other.GenPermutation(10)));

		// Both sides draw in lockstep, so a hundred rounds must agree at every step.
		for (int i = 0; i < 100; i++) {
			byte[] padString = pad.GenPadString(1, 10); // count and position, as NFilterNumUtil reads them
			assertArrayEquals(padString, server.GenPadString(1, 10));
			int r = padString[0] & 0xff;
			// With type 10 the count is 10..19 and the position below it.
			assertTrue(r >= 10 && r < 20 && (padString[1] & 0xff) < r);
			assertEquals(r, pad.GenRandFromSeed(r).length);
			byte[] gap = pad.GenKeyGapString(1, 11); // two of the serial pad's 12 slots
			assertArrayEquals(gap, server.GenKeyGapString(1, 11));
			assertEquals(2, gap.length);
			assertTrue(gap[0] != gap[1] && (gap[0] & 0xff) <= 11 && (gap[1] & 0xff) <= 11);
		}
	}

	/** Plain data as the keypads build it: each key encrypted alone, then NFilterUtills.decrypt byte by byte. */
	@Test
	public void keypadPlainDataDecryptsByteByByte() {
		NFilterUtills u = NFilterUtills.getInstance();
		String typed = "a1B2$9";
		byte[] pData = new byte[typed.length()];
		for (int i = 0; i < pData.length; i++) {
			pData[i] = u.encrypt(u.getLocalKey(), typed.substring(i, i + 1).getBytes())[0];
		}
		String vData = u.encryptBase64(u.getLocalKey(), u.decrypt(u.getLocalKey(), pData));
		assertEquals(typed, new String(u.decrypt(vData)));
		assertNotEquals(typed, new String(u.decrypt("0987654321", vData)));
	}

	private static void assertPermutation(byte[] perm, int n) {
		boolean[] seen = new boolean[n];
		assertEquals(n, perm.length);
		for (byte b : perm) {
			// A value outside 0..n-1 throws and fails the test.
			assertFalse(seen[b & 0xff]);
			seen[b & 0xff] = true;
		}
	}
}
