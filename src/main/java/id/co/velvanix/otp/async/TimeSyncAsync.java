/*
 * Fetches the server time and updates the clock correction kept in OtpDataManager. An empty POST
 * goes to the time sync URL, and the reply's result and time are put into a Bundle. If a nonzero
 * time arrived, the offset from the device clock in seconds is stored as the time correction. A
 * failed request or unreadable reply yields result "error" and leaves the correction unchanged.
 * The Bundle goes to the listener unless the task was cancelled.
 */
package id.co.velvanix.otp.async;

import android.os.AsyncTask;
import android.os.Bundle;

import id.co.velvanix.otp.http.HttpService;
import id.co.velvanix.otp.util.OtpDataManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 
 * Time sync 요청을 HTTP 채널로 전송, 응답 처리
 * 
 * 
 */
public class TimeSyncAsync extends AsyncTask<Void, Integer, String> {

	private String TAG = TimeSyncAsync.class.getName();
	// AsyncTask 결과를 요청 객체로 전송하는 인터페이스
	private OnTaskCompleted listener = null;

	// callback method 등록
	public void setOnTaskCompleted(OnTaskCompleted listener) {
		// The listener must be set before execute, because doInBackground calls it without a null
		// check.
		this.listener = listener;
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
		Bundle resultMap = new Bundle();
		HttpService httpService = null;
		try {

			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			try {
				httpService = HttpService.getInstance();
				JSONObject resultObj = httpService.postHttpJSON(
						OtpDataManager.getInstance().getTimesyncUrl(), paramList);

				if (isCancelled()) {
					return "cancelled";
				}

				// 서버 결과와 서버 시간 저장
				resultMap.putString("result", resultObj.getString("result"));
				resultMap.putLong("time", Long.parseLong(resultObj.getString("time")));

			} catch (Exception e) {
				resultMap.putString("result", "error");
				resultMap.putLong("time", 0);
			}
			
			// 서버 시간을 받지 못한 경우 보정값을 바꾸지 않음
			if (resultMap.getLong("time") != 0L) {
				// Same offset rule as InitAsync: server 1,000,003,000 against system 1,000,000,000
				// gives a correction of 3 seconds.
				long systemTime = System.currentTimeMillis() - DateFormat.getDateInstance().getTimeZone().getRawOffset();
				long timeCompResult = (resultMap.getLong("time") - systemTime) / 1000L;
				OtpDataManager.getInstance().setTimeCorrectionSeconds((int)timeCompResult);
			}

		} catch (Exception e) {
			// Only result is changed here; no path in this class puts an action key in the Bundle.
			resultMap.putString("result", "error");
		}

		if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
			return "cancelled";
		}
		listener.onTaskCompleted(resultMap); // 결과 return

		
		// Returns an empty string on every non-cancelled path; the outcome is in the Bundle.
		return "";
	}

}
