package com.melvivio;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher core behind both NSafer classes, on the platform's own crypto: EC P-256 key pairs and
 * ECDH, a length-preserving AES/CTR stream cipher with a zero IV, HMAC-SHA256 signatures, Base64,
 * and keypad generators that are deterministic from their key or seed (an HMAC-SHA256 counter
 * stream), so that the server can replay them. The int arguments select the algorithm and are
 * fixed by the callers.
 */
public class NSaferJNI {

	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_ARGUMENT = 1;
	public static final int STATUS_CRYPTO_FAILURE = 2;
	public static final int STATUS_IO_FAILURE = 3;

	/**
	 * Sticky: set by any failing call and never reset to STATUS_OK, so it reports the last failure
	 * rather than the result of the last call.
	 */
	private int statusCode = STATUS_OK;

	/** Returns {X.509 public key, PKCS#8 private key} of a new EC P-256 pair. */
	public byte[][] N_GenerateKeypair(int algorithm, int curve) {
		// On failure both entries stay null, so callers must check the elements, not the array.
		byte[][] keypair = new byte[2][];
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			// The algorithm and curve arguments are ignored here; the pair is always P-256.
			generator.initialize(new ECGenParameterSpec("secp256r1"));
			KeyPair pair = generator.generateKeyPair();
			keypair[0] = pair.getPublic().getEncoded();
			keypair[1] = pair.getPrivate().getEncoded();
		} catch (Exception e) {
			statusCode = STATUS_CRYPTO_FAILURE;
		}
		return keypair;
	}

	/** ECDH: the 32-byte shared secret of the peer's public key and our own private key. */
	public byte[] N_DeriveKey(int algorithm, int curve, byte[] peerPublicKey, byte[] ownPrivateKey) {
		if (peerPublicKey == null || ownPrivateKey == null) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		try {
			KeyFactory factory = KeyFactory.getInstance("EC");
			PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(peerPublicKey));
			PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(ownPrivateKey));
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(privateKey);
			agreement.doPhase(publicKey, true);
			// For P-256 the secret is 32 bytes, the x coordinate of the shared point.
			return agreement.generateSecret();
		} catch (Exception e) {
			statusCode = STATUS_CRYPTO_FAILURE;
			return null;
		}
	}

	public byte[] N_Encrypt(int algorithm, byte[] key, byte[] data) {
		return ctr(Cipher.ENCRYPT_MODE, key, data);
	}

	public byte[] N_Decrypt(int algorithm, byte[] key, byte[] data) {
		return ctr(Cipher.DECRYPT_MODE, key, data);
	}

	/** HMAC-SHA256 of the message under the key. */
	public byte[] N_Sign(int algorithm, byte[] key, byte[] message) {
		// An empty key is rejected here because SecretKeySpec would throw on it.
		if (key == null || key.length == 0 || message == null) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(message);
		} catch (Exception e) {
			statusCode = STATUS_CRYPTO_FAILURE;
			return null;
		}
	}

	/** 1 when the signature is the HMAC of the message under the key, else 0. */
	public int N_Verify(int algorithm, byte[] key, byte[] message, byte[] signature) {
		// A failed N_Sign leaves its status code set, and a signature of another length gives 0.
		byte[] expected = N_Sign(algorithm, key, message);
		return (expected != null && signature != null && MessageDigest.isEqual(expected, signature)) ? 1 : 0;
	}

	public String N_Base64Encode(byte[] data) {
		if (data == null) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		return Base64.getEncoder().encodeToString(data);
	}

	public byte[] N_Base64Decode(String data) {
		try {
			// A null string throws NullPointerException, so it is reported as an invalid argument
			// too. Only surrounding whitespace is trimmed; inner line breaks still fail.
			return Base64.getDecoder().decode(data.trim());
		} catch (RuntimeException e) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
	}

	/** The code of the last failure, STATUS_OK when none has happened. */
	public int N_GetStatusCode() {
		return statusCode;
	}

	/** Appends a titled hex dump of the data to the file. */
	public void N_FHexDump(byte[] data, String filename, String title) {
		StringBuilder dump = new StringBuilder(title).append('\n');
		// Null data writes only the title line. For example, 20 bytes give "00000000:" with 16
		// bytes, then "00000010:" with 4.
		for (int line = 0; data != null && line < data.length; line += 16) {
			dump.append(String.format("%08x:", line));
			for (int i = line; i < Math.min(line + 16, data.length); i++) {
				dump.append(String.format(" %02x", data[i] & 0xff));
			}
			dump.append('\n');
		}
		// The true flag appends; the file is created when it is absent.
		try (FileWriter writer = new FileWriter(filename, true)) {
			writer.write(dump.toString());
		} catch (IOException e) {
			statusCode = STATUS_IO_FAILURE;
		}
	}

	/** A permutation of 0..size-1 drawn from the key's stream. */
	public byte[] N_GenPermutation(byte[] key, int size) {
		Stream stream = stream(key);
		if (stream == null) {
			return null;
		}
		byte[] permutation = new byte[size];
		for (int i = 0; i < size; i++) {
			permutation[i] = (byte) i;
		}
		// Fisher-Yates from the top: slot i swaps with one of 0..i, so the same key always gives
		// the same order.
		for (int i = size - 1; i > 0; i--) {
			int j = stream.below(i + 1);
			byte swap = permutation[i];
			permutation[i] = permutation[j];
			permutation[j] = swap;
		}
		return permutation;
	}

	/** len bytes of the seed's stream. */
	public byte[] N_GenRandFromSeed(byte[] seed, int len) {
		Stream stream = stream(seed);
		// A len of 0 gives an empty array without computing a block.
		return stream == null ? null : stream.next(len);
	}

	/**
	 * len + 1 bytes: a count r with type <= r < 2 * type, then len positions below r.
	 */
	public byte[] N_GenPadString(byte[] seed, int len, int type) {
		Stream stream = stream(seed);
		// The type must be positive because below(type) takes a remainder by it.
		if (stream == null || type <= 0) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		byte[] pad = new byte[len + 1];
		// For example, type 10 gives a count in 10..19, and every later byte is below that count.
		int count = type + stream.below(type);
		pad[0] = (byte) count;
		for (int i = 1; i <= len; i++) {
			pad[i] = (byte) stream.below(count);
		}
		return pad;
	}

	/** gaplen + 1 distinct values in 0..max. */
	public byte[] N_GenKeyGapString(byte[] seed, int gaplen, int max) {
		// A gaplen equal to max returns all max+1 values.
		if (gaplen < 0 || gaplen > max) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		// For example, gaplen 1 and max 11 take the first two entries of a shuffle of 0..11.
		byte[] all = N_GenPermutation(seed, max + 1);
		if (all == null) {
			return null;
		}
		byte[] gaps = new byte[gaplen + 1];
		System.arraycopy(all, 0, gaps, 0, gaps.length);
		return gaps;
	}

	/** AES/CTR with a zero IV and no padding: one byte in, one byte out. */
	private byte[] ctr(int mode, byte[] key, byte[] data) {
		if (key == null || data == null) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		try {
			// Any other length, such as a 6-byte PIN, becomes its 32-byte SHA-256 digest so AES
			// accepts it.
			if (key.length != 16 && key.length != 24 && key.length != 32) {
				key = MessageDigest.getInstance("SHA-256").digest(key);
			}
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			// With CTR and no padding, the output has the input's length, and a fixed IV makes it
			// depend only on key and data.
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (Exception e) {
			statusCode = STATUS_CRYPTO_FAILURE;
			return null;
		}
	}

	/**
	 * The key must be non-empty; the HMAC key spec rejects an empty one.
	 */
	private Stream stream(byte[] key) {
		if (key == null || key.length == 0) {
			statusCode = STATUS_INVALID_ARGUMENT;
			return null;
		}
		try {
			return new Stream(key);
		} catch (Exception e) {
			statusCode = STATUS_CRYPTO_FAILURE;
			return null;
		}
	}

	/** HMAC-SHA256(key, counter) blocks, read a byte at a time. */
	private static class Stream {
		private final Mac mac;
		/**
		 * The counter starts at 0 and the block starts empty, so the first byte read computes
		 * HMAC(key, counter 0).
		 */
		private int counter = 0;
		private byte[] block = new byte[0];
		private int position = 0;

		Stream(byte[] key) throws Exception {
			mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
		}

		byte[] next(int len) {
			byte[] out = new byte[len];
			for (int i = 0; i < len; i++) {
				if (position == block.length) {
					// The counter is 4 bytes big-endian, and each block is 32 bytes: bytes 0..31
					// come from counter 0, bytes 32..63 from counter 1.
					block = mac.doFinal(ByteBuffer.allocate(4).putInt(counter++).array());
					position = 0;
				}
				out[i] = block[position++];
			}
			return out;
		}

		/** A value in 0..bound-1 from the next four bytes. */
		int below(int bound) {
			// The mask makes the value unsigned, so the remainder is never negative; bound must be
			// positive.
			return (int) ((ByteBuffer.wrap(next(4)).getInt() & 0xffffffffL) % bound);
		}
	}
}
