package com.melvivio.nfilter.util;

/**
 * String helpers for intent extras that may be absent.
 */
public class StringMisc {

	public static String fixNull(String value) {
		// Null becomes the empty string; any other value is returned unchanged.
		return value == null ? "" : value;
	}
}
