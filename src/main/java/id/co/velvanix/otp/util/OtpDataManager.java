/*
 * Keeps the OTP client's persistent state in a private SharedPreferences file, and holds key
 * material from the server exchange in memory. setContext must run before the first getInstance,
 * because the private constructor opens the preferences through the stored Context. setToken
 * protects a server token with the user's PIN and stores a SHA-256 hash of the PIN plus Android
 * ID. getToken checks that hash, updates the PIN failure counter and decrypts the secret.
 * Time-correction and fail-count writes share one static lock.
 */
package id.co.velvanix.otp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.melvivio.nfilter.util.NFilterUtills;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.melvivio.notp.android.cipher.NSafer;

public class OtpDataManager {
    private  final String TAG = getClass().getName();

	private static final String PREF_FILE_NAME 		= "sp_notp";
	private static final String KEY_OTP_SECRET 		= "otp_secret";
	private static final String KEY_OTP_SECRET_HASH = "otp_secret_hash";
	private static final String KEY_TIME_CORRECTION = "timeCorrectionMinutes";
	private static final String KEY_OTP_UPDATE_DATE = "otp_update_date";
	private static final String KEY_PIN_FAIL_COUNT 	= "otp_pin_fail_count";

	/*
	 * 각종 URL
	 */
    public static final String SERVER_URL = System.getProperty("notp.server.url", "https://m.bank.example/notp/");
    private final String AUTH_ACTIVATION_URL = SERVER_URL + "auth/AuthAC.hn";
    private final String HANDSHAKE_URL       = SERVER_URL + "comm/Handshake.hn";
    private final String TIMESYNC_URL        = SERVER_URL + "comm/TimeSync.hn";
    private final String VERSION_CHECK_URL   = SERVER_URL + "comm/CheckVersion.hn";

	private static Object lock = new Object();
	private static OtpDataManager instance 	= null;
	private static Context context 			= null;

	public static OtpDataManager getInstance(){
		if(instance == null){
			instance = new OtpDataManager();
		}
		return instance;
	}
        
	public static void setContext(Context ctx){
		context = ctx;
	}
	
	private Context getContext(){
		return context;
	}

	/*
	 * STORAGE 관련
	 * ****************************************************************/
	private final SharedPreferences preferences;

	/**
	 * Calls getContext() at once, so a null context here throws a NullPointerException; setContext
	 * must come first.
	 */
	private OtpDataManager(){
		preferences = getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * With a null pin, returns the stored secret Base64-decoded with no PIN check, or null when
	 * nothing is stored; this matches the raw token saved by setToken(null, token).
	 */
	public byte[] getToken(String pin) {
		if(pin==null){
			String secret = preferences.getString(KEY_OTP_SECRET, "");
			if(!secret.equals("")){
				return NSafer.getInsatence().Base64Decoder(secret);
			} else {
				return null;
			}
		}

		// The PIN bytes come from NFilterUtills and are zeroed in the finally block whatever the
		// outcome.
		byte[] _pin = NFilterUtills.getInstance().decrypt(pin);
		byte[] decryption_secret = null;

		String secret = preferences.getString(KEY_OTP_SECRET, "");
		String secretHash = preferences.getString(KEY_OTP_SECRET_HASH, "");

		try {

			/**
			 * getDeviceID
			 */
			String deviceID=Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if(deviceID==null||deviceID.equals("")){
				deviceID="NULL";
			}

			/**
			 * DecryptionToken
			 */
			MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
			// SHA-256 runs over the PIN bytes followed by the device ID bytes, the same order
			// setToken uses, so a correct PIN on the same device reproduces the stored hash.
			messageDigest.update(_pin);
			messageDigest.update(deviceID.getBytes());
			byte[] pinDigest = messageDigest.digest();

			// A mismatch increments the failure counter and returns null; a match decrypts the
			// stored secret with the PIN bytes as the key and resets the counter to zero.
			if (!secretHash.equals(NSafer.getInsatence().Base64Encoder(pinDigest))){
				//case - PIN is Wrong.
				/**
				 * setFailCount
				 */
				setFailCount(false);

				return null;
			} else {
				//case - PIN is Corret.
				decryption_secret = NSafer.getInsatence().decrypt(_pin, NSafer.getInsatence().Base64Decoder(secret));

				/**
				 * setFailCount
				 */
				setFailCount(true);

			}
		} catch (NoSuchAlgorithmException e) {
			// If the digest algorithm is unavailable, the exception is only printed and null is
			// returned.
			e.printStackTrace();
		} finally {
			for(int i =0 ;i< _pin.length;i++){
				_pin[i]=0;
			}
		}


		return decryption_secret;
	}

	/**
	 * PIN Data 설정
	 * @param pin, token
	 * @param pin == null, token == null   : pin, token 둘다 초기화
	 * @param pin == null, token != null   : secret값을 저장 ex) NFilter 적용 안된 서버 secret 값을 저장할때
	 * @param pin != null, token != null   : 정상 PIN Setting
	 */
	public void setToken(String pin, String token) {	
		
		if(token!=null){
			if(pin==null){
				//PIN==null TOKEN!=null : Server에서 받은 Token 저장할때.
				preferences.edit().putString(KEY_OTP_SECRET, token).commit();
			} else {
				//PIN!=null TOKEN!=null : 서버에서 받은 Token E-Token Store에 저장.
				byte[] _pin = NFilterUtills.getInstance().decrypt(pin);
				// The token is expected to be encrypted under the in-memory session key, so
				// setSessionKey must have been called; NSafer.decrypt reads that key's length.
				byte[] secret = NSafer.getInsatence().decrypt(getSessionKey(),NSafer.getInsatence().Base64Decoder(token));

				/**
				 * setTokenToken
				 */
				secret = NSafer.getInsatence().encrypt(_pin, secret);
				preferences.edit().putString(KEY_OTP_SECRET, NSafer.getInsatence().Base64Encoder(secret)).commit();

				try {

					/**
					 * getDeviceID
					 */
					String deviceID=Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					if(deviceID==null||deviceID.equals("")){
						deviceID="NULL";
					}
					/**
					 * setToken
					 */
					MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
					messageDigest.update(_pin);
					messageDigest.update(deviceID.getBytes());
					byte[] pinDigest = messageDigest.digest();

					preferences.edit().putString(KEY_OTP_SECRET_HASH, NSafer.getInsatence().Base64Encoder(pinDigest)).commit();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				for(int i =0 ;i< _pin.length;i++){
					_pin[i]=0;
				}
			}
		} else{
			// Both null clears secret and hash to empty strings; a null token with a non-null pin
			// changes nothing.
			if(token==null&&pin==null){//PIN초기
				preferences.edit().putString(KEY_OTP_SECRET, "").commit();
				preferences.edit().putString(KEY_OTP_SECRET_HASH, "").commit();
			}
		}
	}

	/***
	 * 싱크 보정용 시간을 return
	 */
	public int getTimeCorrectionSeconds(){
		synchronized(lock){
			return preferences.getInt(KEY_TIME_CORRECTION, 0);
		}
	}

	/**
	 * 싱크 보정용 시간을 설정
	 */
	public void setTimeCorrectionSeconds(int offset){
		synchronized(lock){
			// The offset and the current wall-clock time are written together under the lock;
			// getUpdateDate returns that timestamp, or 0 if it was never set.
			preferences.edit().putInt(KEY_TIME_CORRECTION, offset).commit();
			
			// 최근 갱신 시간 저장
			long time = System.currentTimeMillis();
			preferences.edit().putLong(KEY_OTP_UPDATE_DATE, time).commit();
		}
	}

	/**
	 * PIN ERROR COUNT
	 * setFailCount(true) => count = 0
	 * setFailCount(false) => count = count + 1
	 * @param success
	 *
	 */
	public void setFailCount(boolean success){
		synchronized(lock){
			if(success){
				preferences.edit().putInt(KEY_PIN_FAIL_COUNT, 0).commit();
			} else {
				// Read, increment and write happen inside the lock, so two failed checks starting
				// from 2 give 3 and then 4 rather than both writing 3.
				int count = getFailCount();
				count = count+1;
				preferences.edit().putInt(KEY_PIN_FAIL_COUNT, count).commit();
			}
		}
	}

	/**
	 * PIN 검증 실패 횟수 확인
	 */
	public int getFailCount(){
		return preferences.getInt(KEY_PIN_FAIL_COUNT, 0);
	}

	/**
	 * getUpdateDate
	 */
	public long getUpdateDate(){
			return preferences.getLong(KEY_OTP_UPDATE_DATE, 0);

	}

	/**
	 * 보안키 관련 서버 설정 값들
	 */

	private byte[] enc_secret = null;
	/**
	 * These fields and enc_secret are held only in memory and never written to preferences, so
	 * they start as null (the public key as empty) each time the class loads.
	 */
	private byte[] sessionKey = null;
	private byte[] seed = null;
	private String serverPublicKey = "";

	public byte[] getEnc_secret() {
		return enc_secret;
	}

	public void setEnc_secret(byte[] enc_secret) {
		this.enc_secret = enc_secret;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public byte[] getSeed() {
		return seed;
	}

	public void setSeed(byte[] seed) {
		this.seed = seed;
	}

	public String getVersionCheckUrl() {
		return VERSION_CHECK_URL;
	}

	public String getServerPublicKey() {
		return serverPublicKey;
	}

	public void setServerPublicKey(String serverPublicKey) {
		this.serverPublicKey = serverPublicKey;
	}

	public String getAuthActivationUrl() {
		return AUTH_ACTIVATION_URL;
	}

	public String getHandshakeUrl() {
		return HANDSHAKE_URL;
	}

	public String getTimesyncUrl() {
		return TIMESYNC_URL;
	}

	public String getUrl() {
		return SERVER_URL;
	}


}
