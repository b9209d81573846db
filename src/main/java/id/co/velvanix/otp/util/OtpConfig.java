package id.co.velvanix.otp.util;

/**
 * Shared OTP settings: code length in digits and the time-step interval.
 */
public class OtpConfig {

    /**
     * OTP 길이 설정
     */
    public final static int OTP_LENGTH = 6;

    /**
     * OTP time interval 설정
     */
    public final static int INTERVAL = 30;

}
