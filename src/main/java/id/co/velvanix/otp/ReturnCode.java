/*
 * Defines the integer result codes, which implementing classes can use unqualified. Non-negative
 * values are labelled server codes and negative values client codes. Server codes above 6 are
 * grouped by their high byte: 0x01xx for the public key, 0x02xx for the version check, 0x03xx for
 * the session and activation code, 0x04xx for validation and 0x05xx for OTP and authentication.
 */
package id.co.velvanix.otp;

public interface ReturnCode {
	
	// Server Return Code
	public static final int SUCCESS = 0;
	public static final int ERROR_SERVER_EXCEPTION = 1;
	public static final int ERROR_PARAM = 2;
	public static final int ERROR_PERMISSION_DENIED = 3;
	public static final int ERROR_NOT_FOUND_USER = 4;
	public static final int ERROR_NOT_FOUND_GROUP = 5;
	public static final int ERROR_WORK_DENIED = 6;
	
	/**
	 * 0x0100 is 256, so the hex groups can never collide with the plain codes 0 to 6.
	 */
	public static final int ERROR_PARAM_PUBLICKEY = 0x0100;	
	public static final int ERROR_CREATE_SERVER_KEY = 0x0101;
	
	public static final int ERROR_VERSION_CHECK = 0x0200;
	public static final int ERROR_VERSION_CHECK_NOT_REGIST = 0x0201;

	
	public static final int ERROR_NOT_FOUND_SESSION_KEY = 0x0300;
	public static final int ERROR_MAKE_TOKEN = 0x0301;
	public static final int ERROR_NOT_EQUAL_ACTIVATIONCODE = 0x0302;
	public static final int ERROR_ACTIVAION_CODE_TIMEOUT = 0x0303;
	public static final int ERROR_NOT_MAKE_ACTIVATIONCODE = 0x0304;
	
	public static final int FAIL_VALIDATE = 0x0400;

	public static final int ERROR_UNREGISTED_OTP = 0x0500;
	public static final int ERROR_WEB_OTP_EXPIRED = 0x0501;
	public static final int ERROR_NOT_WEB_OTP_USER = 0x0502;
	public static final int ERROR_FAIL_AUTH_PASSWD = 0x0503;
	public static final int ERROR_FAIL_AUTH_CARDPIN = 0x0504;
	public static final int ERROR_FAIL_EXCEPTION = 0x0505;
	
	
	// Client Return Code
	public static final int ERROR_JSON_PARSE = -4098;
	public static final int ERROR_IOEXCEPTION = -4097;
	public static final int ERROR_NSAFER = -4096;
	public static final int ERROR_TIMEOUT = -4099;
	/**
	 * ResultMessage.getId has no case for this value, so it falls back to the server-exception
	 * message.
	 */
	public static final int UPATE_DOWNLOAD = -8196;
	
}
