package com.melvivio.nfilter.util;

import android.util.Log;

/**
 * Log output for debugging <br>
 * Description: usage - NFilterLOG.i("key point String tag", "Log message string");   
 *
 */

public class NFilterLOG {

	/**
	 * Off by default, so NFilterLOG.i prints nothing until this is set to true. All output goes
	 * under the tag nFilter.
	 */
	public static  boolean debug = false;

	public static void i( String tag, String msg ) {
		if (debug) {
			Log.i("nFilter", "[" + tag + "] " + msg);
		}
	}

}
