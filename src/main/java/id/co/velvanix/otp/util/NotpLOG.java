/*
 * Thin wrappers over android.util.Log that pass a tag and message through at each level only when
 * the build's debug flag is set, so release builds log nothing.
 */
package id.co.velvanix.otp.util;

import android.util.Log;

import nshc.net.notp_sample.BuildConfig;

public class NotpLOG {

    /**
     * Read once at class load; false in this release build.
     */
    static final boolean LOG = BuildConfig.DEBUG;


    public static void v(String tag,String log){
        if(LOG){
            Log.v(tag, log);
        }
    }

    public static void d(String tag,String log){
        if(LOG){
            Log.d(tag, log);
        }
    }

    public static void e(String tag,String log){
        if(LOG){
            Log.e(tag, log);
        }
    }

    public static void i(String tag,String log){
        if(LOG){
            Log.i(tag, log);
        }
    }
    public static void w(String tag,String log){
        if(LOG){
            Log.w(tag, log);
        }
    }

}
