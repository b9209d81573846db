/*
 * Sends an activation request. The user id, password, card number and card PIN passed to execute
 * are each encrypted with the session key held by OtpDataManager. They are Base64-encoded and
 * posted with the device model to the activation URL. That session key is the one HandshakeAsync
 * derives, so a handshake must complete first or the task reports ERROR_NSAFER. The server reply,
 * or an error code for timeouts, other I/O failures and malformed JSON, is packed into a Bundle
 * and handed to the OnTaskCompleted listener on the worker thread, unless the task was cancelled.
 */
package id.co.velvanix.otp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import id.co.velvanix.otp.ReturnCode;
import id.co.velvanix.otp.http.HttpService;
import id.co.velvanix.otp.util.NotpLOG;
import id.co.velvanix.otp.util.OtpDataManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.melvivio.notp.android.cipher.NSafer;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activation 요청을 HTTP 채널로 전송, 응답 처리
 * 
 */
public class ActivationAsync extends AsyncTask<String, Integer, String> implements ReturnCode {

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
	public ActivationAsync(Context context) {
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
	protected String doInBackground(String... params) {
		NSafer nsafer = NSafer.getInsatence();
		Bundle resultMap = new Bundle();
		HttpService httpService = null;
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		// params must hold at least four values in this order; fewer throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String userId = params[0];
		String userPasswd = params[1];
		String cardNo = params[2];
		String cardPin = params[3];

		// encrypt params
		byte[] sessionKey = OtpDataManager.getInstance().getSessionKey();
		// Without a session key nothing can be encrypted, so the listener gets result "error" with
		// ERROR_NSAFER at once; this path skips the cancellation check.
		if (sessionKey == null) {
			NotpLOG.d("ActivationAsync", "sessionKey null");
			resultMap.putString("result", "error");
			resultMap.putInt("action", ERROR_NSAFER);
			listener.onTaskCompleted(resultMap); // 결과 return
			return "";
		}

		// Each field is encrypted separately with the same session key and sent as Base64 text,
		// while the device model is sent as plain text.
		paramList.add(new BasicNameValuePair("userId", nsafer.Base64Encoder(nsafer.encrypt(sessionKey, userId.getBytes()))));
		paramList.add(new BasicNameValuePair("userPwd", nsafer.Base64Encoder(nsafer.encrypt(sessionKey, userPasswd.getBytes()))));
		paramList.add(new BasicNameValuePair("cardNum", nsafer.Base64Encoder(nsafer.encrypt(sessionKey, cardNo.getBytes()))));
		paramList.add(new BasicNameValuePair("cardPin", nsafer.Base64Encoder(nsafer.encrypt(sessionKey, cardPin.getBytes()))));

		paramList.add(new BasicNameValuePair("deviceModel", android.os.Build.MODEL));

		
		JSONObject resultObj;
		try {
			httpService = HttpService.getInstance();
			resultObj = httpService.postHttpJSON(OtpDataManager.getInstance().getAuthActivationUrl(), paramList);
			NotpLOG.d("ActivationAsync", "server URL : " + OtpDataManager.getInstance().getAuthActivationUrl());

			// A cancel that arrives while the request is in flight drops the reply without calling
			// the listener.
			if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
				return "cancelled";
			}

			// A reply carrying "result" is copied through with resultCode as the action. A missing
			// resultCode throws JSONException and lands in the ERROR_JSON_PARSE branch, which
			// overwrites result with "error". token is null when the reply has none.
			if (!resultObj.isNull("result")) {
				resultMap.putString("result", resultObj.getString("result"));
				resultMap.putInt("action", resultObj.getInt("resultCode"));
				resultMap.putString("token", resultObj.optString("token", null)); // token값				
			} else {
				resultMap.putString("result", "error");
				// -1 marks a reply that has no result field.
				resultMap.putInt("action", -1);
			}
		} catch (IOException e) {
			NotpLOG.d("ActivationAsync", "IOException  ");
			resultMap.putString("result", "error");
			// Connect and read timeouts map to ERROR_TIMEOUT; any other IOException maps to
			// ERROR_IOEXCEPTION.
			if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				NotpLOG.d("ActivationAsync", "ConnectTimeoutException | SocketTimeoutException ");
				resultMap.putInt("action", ERROR_TIMEOUT);
			} else {
				NotpLOG.d("ActivationAsync", "IOException 2 ");
				resultMap.putInt("action", ERROR_IOEXCEPTION);
			}
			NotpLOG.d(TAG, "ActivationAsync " + e);
		} catch (JSONException e) {
			NotpLOG.d("ActivationAsync", "JSONException ");
			resultMap.putString("result", "error");
			resultMap.putInt("action", ERROR_JSON_PARSE);
			e.printStackTrace();
		}
		// Checked again so that a cancel during error handling also stops the listener from
		// running.
		if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
			return "cancelled";
		}
		NotpLOG.d("ActivationAsync", "onTaskCompleted 호출! ");
		listener.onTaskCompleted(resultMap); // 결과 return
		// token 값은 로그에 남기지 않음
		NotpLOG.d("ActivationAsync", "resultMap : result=" + resultMap.getString("result") + ", action=" + resultMap.getInt("action"));
		NotpLOG.d("ActivationAsync", "result : "+"");
		return "";
	}
}
