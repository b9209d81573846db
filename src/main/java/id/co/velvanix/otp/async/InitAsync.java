/*
 * Asks the server whether the installed app version is current and synchronises the clock offset.
 * After a one-second pause it reads the app's versionCode and posts it with the os flag "A" to the
 * version check URL. The reply becomes a Bundle whose result, action and optional downloadUrl tell
 * the listener how to proceed. When the reply carries a server time, the difference from the
 * device clock in seconds is stored in OtpDataManager as the time correction. Failures map to
 * ERROR_TIMEOUT, ERROR_IOEXCEPTION or ERROR_JSON_PARSE, and a cancelled task never calls the
 * listener.
 */
package id.co.velvanix.otp.async;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import id.co.velvanix.otp.ReturnCode;
import id.co.velvanix.otp.http.HttpService;
import id.co.velvanix.otp.util.NotpLOG;
import id.co.velvanix.otp.util.OtpDataManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Version Check 요청을 HTTP 채널로 전송, 응답 처리
 * 
 */
public class InitAsync extends AsyncTask<Void, Integer, String> implements ReturnCode {

	private final String TAG = getClass().getName();

	// AsyncTask 결과를 요청 객체로 전송하는 인터페이스
	private OnTaskCompleted listener = null;
	private Context context = null;

	// callback method 등록
	public void setOnTaskCompleted(OnTaskCompleted listener) {
		// The listener must be set before execute, because doInBackground calls it without a null
		// check.
		this.listener = listener;
	}

	// constructor
	public InitAsync(Context context) {
		this.context = context;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(Void... params) {
		NotpLOG.d("InitAsync","doInBackground");
		Bundle resultMap = new Bundle();
		HttpService httpService = null;
		String result = "success";
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject resultObj;
		int localVersion = 0;
		String localVersionName;
		
		// Delays the request by one second; an interrupt or any other throwable only ends the
		// pause early.
		try{Thread.sleep(1000);}catch(Throwable ignore){}

		try {
			// If the package lookup fails, localVersion stays 0 and "0" is sent as the version.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			localVersion = pi.versionCode;
			localVersionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// versionCode is sent as decimal text, so 12 becomes "12".
		paramList.add(new BasicNameValuePair("version", new StringBuffer().append(localVersion).toString()));
		paramList.add(new BasicNameValuePair("os", "A"));	
		NotpLOG.d("InitAsync","paramList  : "+paramList);
		try {
			httpService = HttpService.getInstance();
			NotpLOG.d("InitAsync", "server URL 1 : "+OtpDataManager.getInstance().getVersionCheckUrl());
			resultObj = httpService.postHttpJSON(OtpDataManager.getInstance().getVersionCheckUrl(), paramList);
			NotpLOG.d("InitAsync","resultObj : "+resultObj);
			NotpLOG.d("InitAsync", "server URL 2 : "+OtpDataManager.getInstance().getVersionCheckUrl());
			
			// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
			if(isCancelled()){
				return "cancelled";
			}

			if (!resultObj.isNull("result")) {
				// A non-success result that has a downloadUrl is still reported as "success", with
				// the server's resultCode and the URL. The listener tells the two success cases
				// apart by action and by the presence of downloadUrl. Without a downloadUrl, the
				// server's result is passed on with action 0.
				if (resultObj.get("result").equals("success")) {
					resultMap.putString("result", "success");
					resultMap.putInt("action", resultObj.getInt("resultCode"));
				} else {
					if(resultObj.isNull("downloadUrl")){
						resultMap.putString("result", resultObj.getString("result"));
						resultMap.putInt("action", 0);
					}else{
						resultMap.putString("result", "success");
						resultMap.putInt("action", resultObj.getInt("resultCode"));
						resultMap.putString("downloadUrl", resultObj.getString("downloadUrl")); // downloadUrl 값
					}
				}
				if(!resultObj.isNull("time")){
					Date currentTime = new Date();
					// systemTime subtracts the default time zone's raw offset from the device's
					// epoch milliseconds; a raw offset leaves out daylight saving. The server's
					// "time" must be a whole number of milliseconds in text form.
					long systemTime = currentTime
							.getTime()
							- DateFormat.getDateInstance().getTimeZone()
									.getRawOffset();
					long serverTime = 
							Long.parseLong(resultObj.getString("time"));	
					// Difference in whole seconds, truncated toward zero: server 1,000,004,700
					// against system 1,000,000,000 gives 4, and a server 1,500 ms behind gives -1.
					int timeCompResult = (int) ((serverTime - systemTime) / 1000);
					OtpDataManager.getInstance().setTimeCorrectionSeconds(timeCompResult);
					
					
				}

			} else {
				// -1 marks a reply that has no result field.
				resultMap.putString("result", "error");
				resultMap.putInt("action", -1);
			}

		} catch (IOException e) {
			resultMap.putString("result", "error");
			if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				resultMap.putInt("action", ERROR_TIMEOUT);
			} else {
				resultMap.putInt("action", ERROR_IOEXCEPTION);
			}
			NotpLOG.d("InitAsync", "" + e);
		} catch (JSONException e) {
			resultMap.putString("result", "error");
			resultMap.putInt("action", ERROR_JSON_PARSE);
			e.printStackTrace();
		}
		if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴

			return "cancelled";
		}
		NotpLOG.d("InitAsync","doInBackground resultMap :: "+resultMap);
		listener.onTaskCompleted(resultMap); // 결과 return

		// result is "success" on every path that reaches here; errors are reported only through
		// the Bundle.
		return result;
	}

}
