/*
 * Opens a GET to the URL with one timeout for both connect and read and returns the response body,
 * which the caller must close; a timeout of 0, the default, waits without limit.
 */
package com.melvivio.nfilter.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request for the keypad's server key XML.
 */
public class HttpConnection {

	private int timeout = 0;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public InputStream getInputStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("GET");
		return conn.getInputStream();
	}
}
