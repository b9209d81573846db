package id.co.velvanix.otp.alg;

import id.co.velvanix.otp.util.OtpDataManager;

import java.text.DateFormat;
import java.util.TimeZone;

/**
 * Clock that allows the current time and the time correction to be obtained.
 */

public class TotpClock {

    private static final String TAG = TotpClock.class.getName();

    /**
     * Current time shifted by the raw offset of the default time zone and by the stored correction
     * in seconds.
     */
    public static long currentTimeMillis() {
        TimeZone tz = DateFormat.getDateInstance().getTimeZone();
        return System.currentTimeMillis() - tz.getRawOffset() + OtpDataManager.getInstance().getTimeCorrectionSeconds() * 1000L;
    }
}
