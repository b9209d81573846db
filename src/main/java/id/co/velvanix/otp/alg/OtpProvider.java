/*
 * Computes HMAC-based one-time passwords. An integer counter is packed into 8 big-endian bytes and
 * HMACed with the key. Then the low bits of the last hash byte pick an offset, and the bytes read
 * from there, with the top bit cleared, are reduced modulo a power of ten and zero-padded.
 * generateOTP derives the counter from time, supports three algorithms and can append a Luhn check
 * digit. generateActivationCode always uses HmacSHA512 and reads 8 bytes into a long. Key and
 * algorithm failures come back as the string "error" rather than as exceptions.
 */
package id.co.velvanix.otp.alg;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpProvider {

    /**
     * Each selector also serves as the offset mask for its hash length. With masks 15, 27 and 59,
     * the 4-byte read ends at most at index 18, 30 or 62, which stays inside the 20-, 32- and
     * 64-byte digests.
     */
    public static final int HMACSHA1 = 0x00F;	//15
    public static final int HMACSHA256 = 0x01B;	//27
    public static final int HMACSHA512 = 0x03B;	//59

    /**
     * Each entry is the digit sum of twice its index, as used by the Luhn doubling step; for
     * example 7 becomes 14, which becomes 1+4 = 5.
     */
    private static final int [] doubleDigits = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };
    /**
     * These tables cap the digit count: generateOTP accepts returnDigits from 0 to 8 and
     * generateActivationCode from 0 to 14. Larger values throw ArrayIndexOutOfBoundsException.
     */
    private static final int [] DIGITS_POWER = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };
    private static final long [] LDIGITS_POWER = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L };

    private OtpProvider() { }

    /**
     * Returns the Luhn check digit for the lowest `digits` digits of num, doubling from the
     * rightmost digit. For num 12 with 2 digits, the 2 doubles to 4 and the 1 stays 1, so the
     * total is 5 and the result is 10-5 = 5. A total divisible by 10 gives 0.
     */
    public static int calcChecksum(long num, int digits) {
        boolean doubleDigit = true;
        int total = 0;
        while (0 < digits--) {
            int digit = (int) (num % 10);
            num /= 10;
            if (doubleDigit) {
                digit = doubleDigits[digit];
            }
            total += digit;
            doubleDigit = !doubleDigit;
        }
        int result = total % 10;
        if (result > 0) {
            result = 10 - result;
        }
        return result;
    }

    private static byte[] hmac_sha(String algName, byte[] keyBytes, byte[] text) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algName);
        SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
        mac.init(macKey);
        return mac.doFinal(text);
    }

    /**
     * Same as the full overload, with HMACSHA512 fixed and offSet used as t0.
     */
    public static String generateOTP(byte[] k, long T, int returnDigits, long offSet, long timeStep, boolean checksum) {
        return generateOTP(k, T, returnDigits, HMACSHA512, offSet, timeStep, checksum);
    }

    public static String generateOTP(byte[] key, long t, int returnDigits, int algorithms, long t0, long timeStep, boolean checksum) {
        String result = null;
        // The check digit adds one character, so padding targets returnDigits+1.
        int realDigits = checksum ? (returnDigits + 1) : returnDigits;

        byte[] hash;
        byte[] challenge;
        // t and t0 are in milliseconds and timeStep is in seconds. For example, t-t0 = 95000 with
        // a step of 30 gives 95000/30000 = 3. A step of 0 uses the raw millisecond difference as
        // the counter.
        long T = timeStep == 0 ? t - t0 : ((t - t0) / (timeStep * 1000));

        challenge = ByteBuffer.allocate(8).putLong(T).array();

        String algName = "";
        if (algorithms == HMACSHA1) {
            algName = "HmacSHA1";
        } else if (algorithms == HMACSHA256) {
            algName = "HmacSHA256";
        } else if (algorithms == HMACSHA512) {
            algName = "HmacSHA512";
        } else {
            // An unknown selector returns before any hashing is done.
            result = "error";return result;
        }

        try {
            hash = hmac_sha(algName, key, challenge);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            result = "error";
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "error";
            return result;
        }

        // put selected bytes into result int
        int offset = hash[hash.length - 1 ] & algorithms;

        // Clearing the top bit of the first byte keeps binary non-negative, so the modulo below
        // never yields a minus sign.
        int binary =
                ((hash[offset] & 0x7f) << 24) |
                        ((hash[offset + 1] & 0xff) << 16) |
                        ((hash[offset + 2] & 0xff) << 8) |
                        (hash[offset + 3] & 0xff);

        // For example, a 6-digit code is binary % 1000000.
        int otp = binary % DIGITS_POWER[returnDigits];
        // With otp 123456 and 6 digits, the checksum is 6, so the result is "1234566". Even an
        // 8-digit value times 10 still fits in an int.
        result = Integer.toString(checksum ? ((otp * 10) + calcChecksum(otp, returnDigits)) : otp);

        // Left-pads with zeros, so an otp of 42 with 6 digits becomes "000042".
        while (result.length() < realDigits) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * t is hashed directly as the counter, with no time-step division.
     */
    public static String generateActivationCode(byte[] key, long t, int returnDigits) {

        String result = null;
        byte[] hash;
        byte[] challenge;

        challenge = ByteBuffer.allocate(8).putLong(t).array();
        String algName = "HmacSHA512";
        try {
            hash = hmac_sha(algName, key, challenge);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            result = "error";
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "error";
            return result;
        }

        // put selected bytes into result int
        int offset = hash[hash.length - 1 ] & 0x37;

        // The top bit is masked off, giving a non-negative 63-bit value.
        long binary =
                ((long)(hash[offset] & 0x7f) << 56) |
                        ((long)(hash[offset + 1] & 0xff) << 48) |
                        ((long)(hash[offset + 2] & 0xff) << 40) |
                        ((long)(hash[offset + 3] & 0xff) << 32) |
                        ((long)(hash[offset + 4] & 0xff) << 24) |
                        ((long)(hash[offset + 5] & 0xff) << 16) |
                        ((long)(hash[offset + 6] & 0xff) << 8) |
                        ((long)(hash[offset + 7] & 0xff) << 0);

        long otp = binary % LDIGITS_POWER[returnDigits];
        result = Long.toString(otp);

        // Padding targets returnDigits, because no check digit is appended here.
        while (result.length() < returnDigits) {
            result = "0" + result;
        }

        return result;
    }

}
