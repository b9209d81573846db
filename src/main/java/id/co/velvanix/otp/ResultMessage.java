/*
 * Turns an integer result code from ReturnCode into the message identifier that shares its name
 * under R.string. getId is a stateless static lookup, so it can be called from any thread in any
 * order.
 */
package id.co.velvanix.otp;

public class ResultMessage implements ReturnCode{
	
	public static int getId(int resultCode) {
		
		// Any code that is not listed below keeps this default, so ERROR_JSON_PARSE (-4098) and
		// UPATE_DOWNLOAD (-8196) both resolve to the ERROR_SERVER_EXCEPTION message.
		int id = R.string.ERROR_SERVER_EXCEPTION;
		
		// The case labels compile only because the implemented interface supplies them as constant
		// ints. If two of those constants ever shared a value, this switch would stop compiling.
		switch (resultCode) {
		case ERROR_PARAM:
			id = R.string.ERROR_PARAM;
			break;
		case ERROR_PERMISSION_DENIED:
			id = R.string.ERROR_PERMISSION_DENIED;
			break;
		case ERROR_NOT_FOUND_USER:
			id = R.string.ERROR_NOT_FOUND_USER;
			break;
		case ERROR_NOT_FOUND_GROUP:
			id = R.string.ERROR_NOT_FOUND_GROUP;
			break;
		case ERROR_WORK_DENIED:
			id = R.string.ERROR_WORK_DENIED;
			break;
		case ERROR_PARAM_PUBLICKEY:
			id = R.string.ERROR_PARAM_PUBLICKEY;
			break;
		case ERROR_CREATE_SERVER_KEY:
			id = R.string.ERROR_CREATE_SERVER_KEY;
			break;
		case ERROR_VERSION_CHECK:
			id = R.string.ERROR_VERSION_CHECK;
			break;
		case ERROR_VERSION_CHECK_NOT_REGIST:
			id = R.string.ERROR_VERSION_CHECK_NOT_REGIST;
			break;
		case ERROR_NOT_FOUND_SESSION_KEY:
			id = R.string.ERROR_NOT_FOUND_SESSION_KEY;
			break;
		case ERROR_MAKE_TOKEN:
			id = R.string.ERROR_MAKE_TOKEN;
			break;
		case ERROR_NOT_EQUAL_ACTIVATIONCODE:
			id = R.string.ERROR_NOT_EQUAL_ACTIVATIONCODE;
			break;
		case ERROR_ACTIVAION_CODE_TIMEOUT:
			id = R.string.ERROR_ACTIVAION_CODE_TIMEOUT;
			break;
		case ERROR_NOT_MAKE_ACTIVATIONCODE:
			id = R.string.ERROR_NOT_MAKE_ACTIVATIONCODE;
			break;
		case FAIL_VALIDATE:
			id = R.string.FAIL_VALIDATE;
			break;
		case ERROR_UNREGISTED_OTP:
			id = R.string.ERROR_UNREGISTED_OTP;
			break;
		case ERROR_WEB_OTP_EXPIRED:
			id = R.string.ERROR_WEB_OTP_EXPIRED;
			break;
		case ERROR_NOT_WEB_OTP_USER:
			id = R.string.ERROR_NOT_WEB_OTP_USER;
			break;
		case ERROR_FAIL_AUTH_PASSWD:
			id = R.string.ERROR_FAIL_AUTH_PASSWD;
			break;		
		case ERROR_FAIL_AUTH_CARDPIN:
			id = R.string.ERROR_FAIL_AUTH_CARDPIN;
			break;		
		case ERROR_FAIL_EXCEPTION:
			id = R.string.ERROR_FAIL_EXCEPTION;
			break;		
		case ERROR_IOEXCEPTION:
			id = R.string.ERROR_IOEXCEPTION;
			break;
		case ERROR_NSAFER:
			id = R.string.ERROR_NSAFER;
			break;
		// This case repeats the default on purpose, so the code 1 keeps its own mapping even if
		// the default changes.
		case ERROR_SERVER_EXCEPTION:
			id = R.string.ERROR_SERVER_EXCEPTION;
			break;
		// A result of 0 is not treated as having no message. It gets its own SUCCESS identifier
		// like any error code.
		case SUCCESS:
			id = R.string.SUCCESS;
			break;
		case ERROR_TIMEOUT:
			id = R.string.ERROR_TIMEOUT;
			break;
		}

		return id;
	}
	
}
