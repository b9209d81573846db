/*
 * Wraps a native NSaferJNI library behind a lazily created singleton, exposing key pair
 * generation, key derivation, symmetric encryption and decryption, signing, verification and
 * Base64 conversion. Native failures are reported through LOG with the library's status code, and
 * the null or raw result is passed back to the caller. OtpDataManager uses encrypt, decrypt and
 * the Base64 methods to protect the stored OTP secret.
 */
package net.melvivio.notp.android.cipher;

import com.melvivio.NSaferJNI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NSafer {
    /**
     * Levels are ordered by value; LOG prints a message only when its level is at least the
     * current LEVEL.
     */
    public static final int DEBUG = 10000;
    public static final int INFO = 20000;
    public static final int WARN = 30000;
    public static final int ERROR = 40000;
    public static final int FATAL = 50000;

    private int LEVEL = INFO;

    private static NSafer instance = null;
    /*NSaferJNI(C library) Instance*/
    NSaferJNI nsaferJNI = null;

    private NSafer() {
        nsaferJNI = new NSaferJNI();
    }

    public static NSafer getInsatence() {
        if (instance == null) {
            instance = new NSafer();
        }
        return instance;
    }

    /**
     * With the default INFO (20000), DEBUG messages (10000) such as Verify's result are
     * suppressed, while ERROR (40000) messages print to standard output.
     */
    public void LOG(int level, String s) {
        if (level >= LEVEL) {
            System.out.println(s);
        }
    }

    public void setLogLevel(int level) {
        LEVEL = level;
    }


    /* 키쌍생성 */
    public byte[][] GenerateKeypair() {
        byte[][] kp_result = nsaferJNI.N_GenerateKeypair(5, 2);
        // Returns null if either entry of the native result is missing, rather than a half-filled
        // pair.
        if (kp_result[0] == null || kp_result[1] == null) {
            LOG(ERROR, "fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
            return null;
        }
        return kp_result;
    }
    /* E2E 키 생성 */
    public byte[] DeriveKey(byte[] _peer_pub_key, byte[] _pri_key) {
        byte[] sharedKey = nsaferJNI.N_DeriveKey(5, 2, _peer_pub_key, _pri_key);
        if (sharedKey == null) {
            LOG(ERROR, "fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
        }
        return sharedKey;
    }
    /* 공유키 기반 개인키 암호화 */
    public byte[] encrypt(byte[] _sharedKey, byte[] _pri_key) {
        // Keys shorter than 16 bytes are replaced by their 16-byte MD5 digest, so a 6-byte PIN
        // becomes a 16-byte key; keys of 16 bytes or more pass through unchanged.
        if (_sharedKey.length < 16) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(_sharedKey);
                _sharedKey = digest.digest();//Generate 128 bits Key ( 공유키를 md5 16 bytes 공유키로 생성 )
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return nsaferJNI.N_Encrypt(5, _sharedKey, _pri_key);
    }
    /* 공유키 기반 개인키 복호화 */
    public byte[] decrypt(byte[] _sharedKey, byte[] _enc_pri_key) {
        // Uses the same key shaping as encrypt, so a short key maps to the same 16 bytes in both
        // directions.
        if (_sharedKey.length < 16) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(_sharedKey);
                _sharedKey = digest.digest(); //Generate 128 bits Key ( 공유키를 md5 16 bytes 공유키로 생성 )
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return nsaferJNI.N_Decrypt(5, _sharedKey, _enc_pri_key);
    }

    /* 서명 생성 */
    public byte[] Sign(byte[] private_key, byte[] message) {
        byte[] signed = nsaferJNI.N_Sign(7, private_key, message);
        if (signed == null) {
            LOG(ERROR, "fail to N_Sign - Status code: " + nsaferJNI.N_GetStatusCode());
        }
        return signed;
    }
    /* 서명 검증 */
    public int Verify(byte[] public_key, byte[] message, byte[] signature) {
        // The native result is returned as is; callers decide which value means success.
        int r = nsaferJNI.N_Verify(7, public_key, message, signature);
        LOG(DEBUG, "Server's publickey authentication result:" + r);
        return r;
    }

    public String Base64Encoder(byte[] plain) {
        return nsaferJNI.N_Base64Encode(plain);
    }

    public byte[] Base64Decoder(String encoded) {
        return nsaferJNI.N_Base64Decode(encoded);
    }
}
