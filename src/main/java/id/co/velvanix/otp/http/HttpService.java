/*
 * Sends form-encoded POST requests and parses a 200 response body as JSON, keeping session cookies
 * between calls. postHttpJSON builds the body from the name/value list and attaches the cookies
 * held in cookieMap through getCookie. After a 200 response it stores the response's Set-Cookie
 * values through setCookie, then reads the body. The one shared instance from getInstance owns
 * cookieMap, so cookies persist across requests until init clears them.
 */
package id.co.velvanix.otp.http;

import android.os.Build;

import id.co.velvanix.otp.util.NotpLOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
	
	/**
	 * Created lazily on the first getInstance call and then reused, so every caller shares one
	 * cookieMap.
	 */
	private static HttpService instance;
	private final String TAG = HttpService.class.getName();
	
	/**
	 * Timeouts are in milliseconds: 30 s to connect and 300 s to wait for data.
	 */
	private final int connectionTimeout = 30000;
	private final int soTimeout = 300000;
	
	/**
	 * Maps a cookie's path to its name=value pair. setCookie fills it, getCookie reads it and init
	 * empties it.
	 */
	private HashMap<String, String> cookieMap = new HashMap<String, String>();
	private final String SET_COOKIE = "set-cookie";
	private final String COOKIE = "Cookie";
	
	private HttpService() {
	}
	
	public static HttpService getInstance() {
		if ( instance == null ) {
			instance =  new HttpService();
		}
		return instance;
	}
	
	/**
	 * Forgets every stored cookie, so the next request goes out without a Cookie header.
	 */
	public void init() {
		if ( cookieMap.isEmpty() == false ) {
			cookieMap.clear();
		}
	}
	
	/**
	 * Any status other than 200 yields an empty JSONObject rather than an exception, while a 200
	 * body that is not JSON throws JSONException.
	 */
	public JSONObject postHttpJSON(String url, List<NameValuePair> paramList) throws IOException, JSONException {
			
		NotpLOG.d("HttpService", "postHttpJSON server URL : "+url);
		
		// Names are appended as given and only values are URL-encoded. For example, [a=1, b=x y]
		// becomes "a=1&b=x+y".
		StringBuffer params = new StringBuffer();
		for (int i=0;i<paramList.size(); i++){
			NameValuePair param = paramList.get(i);
			
			if (params.length() != 0) {
				params.append("&");
			}
			
			params.append(param.getName()); 
			params.append("="); 
			params.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}

		// Turns HTTP keep-alive off for the whole process on platforms older than Gingerbread.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			System.setProperty("http.keepAlive", "false");
		} 		
		
		HttpURLConnection httpConn = null;
		// Only the URL prefix decides the type: "https" URLs open as HttpsURLConnection and
		// everything else as a plain HttpURLConnection.
		if ( url.startsWith("https") ) {
			httpConn = (HttpsURLConnection) new URL(url).openConnection();
			NotpLOG.d("HttpService", "https : "+httpConn);
		} else {
			httpConn = (HttpURLConnection) new URL(url).openConnection();
		}
		NotpLOG.d("HttpService", "httpConn : "+httpConn);
		httpConn.setConnectTimeout(connectionTimeout);
		httpConn.setReadTimeout(soTimeout);
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		// Redirects are not followed, so a 3xx reply reaches the status check below and gives an
		// empty result.
		httpConn.setInstanceFollowRedirects(false);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		NotpLOG.d("HttpService", "cookieMap : "+cookieMap);
		// Without this check an empty map would send an empty Cookie header.
		if ( cookieMap.isEmpty() == false ) {
			httpConn.setRequestProperty(COOKIE, getCookie());
		}
		
		NotpLOG.d("HttpService", "param : "+params);
		// The fixed length has to be set before getOutputStream is called. An empty form still
		// declares a zero-length body.
		if (params.length() > 0) {
			byte[] bytes = params.toString().getBytes("UTF-8");
			httpConn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = httpConn.getOutputStream();
			out.write(bytes);
			out.flush();
			out.close();
		}else{
			httpConn.setFixedLengthStreamingMode(0);
		}
	
		httpConn.connect();
		NotpLOG.d("HttpService", "httpConn.getResponseCode : "+httpConn.getResponseCode());
		if (httpConn.getResponseCode() != 200) {
			NotpLOG.e("HttpService", "ResponseCode: "+httpConn.getResponseCode());
			NotpLOG.e("HttpService", "ResponseMessage: "+httpConn.getResponseMessage());
			return new JSONObject();
		}
		// Cookies are taken only from 200 responses, and before the body is read.
		setCookie(httpConn);
		
		InputStream responseStream = httpConn.getInputStream();
		String responseString = convertStreamToString(responseStream);
		responseStream.close();
		NotpLOG.d("HttpService", "resultString received");
		return new JSONObject(responseString);
	}
	
	/**
	 * Reads until end of stream in 1 KB chunks and decodes the whole buffer as UTF-8 at once. This
	 * way, multibyte characters split across chunk boundaries still decode correctly.
	 */
	private String convertStreamToString(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int read;
		// read returns -1 at end of stream. A return of 0 writes nothing and loops again.
		while ((read = stream.read(b, 0, 1024)) >= 0) {
			bytes.write(b, 0, read);
		}
		return bytes.toString("UTF-8");
	}
	
	/**
	 * Each Set-Cookie value is keyed by the text after '=' in its first segment containing
	 * "PATH=/", compared case-insensitively. For example, "sid=1; Path=/app" is stored under
	 * "/app" as its name=value "sid=1". A later cookie with the same path replaces the earlier
	 * one, and cookies without such a segment are dropped.
	 */
	private void setCookie(URLConnection conn) {
		
		Map<String, List<String>> headerMap = conn.getHeaderFields();
		if ( headerMap == null ) {
			return;
		}
		
		String headerKey = "";
		Iterator<String> iter = headerMap.keySet().iterator();
		// Header names may arrive in any case, and the status line sits under a null key, so keys
		// are compared lowercased and nulls are skipped. Only the first matching key is used.
		while (iter.hasNext()) {
			String key = iter.next();
			if (key != null && key.toLowerCase().equals(SET_COOKIE)) {
				headerKey = key;
				break;
			}
		}
		
		if ( headerKey.length() == 0 ) { 
			return;
		}
		
		List<String> list = headerMap.get(headerKey);
		for(String cookie : list ) {
			// Splitting on ';' leaves the name=value pair in the first segment, which is trimmed
			// and stored as the value to send back.
			String[] segments = cookie.split("[;]");
			for (int i=0;i<segments.length;i++) {
				if (segments[i].toUpperCase().contains("PATH=/")) {
					// Splitting " Path=/app" on '=' gives ["Path", "/app"], so index 1 is the path
					// used as the map key.
					String[] pathParts = segments[i].split("[=]");
					cookieMap.put(pathParts[1], segments[0].trim());
					break;
				}
			}
		}
	}
	
	/**
	 * Joins the stored name=value pairs with "; ". An empty map gives "".
	 */
	private String getCookie() {
		StringBuffer result = new StringBuffer();
		if ( cookieMap.isEmpty() ) {
			return result.toString();
		}
		// HashMap keeps no order, so the pairs may be joined in any order.
		for (String key : cookieMap.keySet()) {
			if ( result.length() > 0 ) {
				result.append("; ");
			}
			result.append(cookieMap.get(key));
		}
		return result.toString();
	}
	
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
}
