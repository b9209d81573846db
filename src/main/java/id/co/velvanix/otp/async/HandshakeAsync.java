/*
 * Runs the key exchange that gives the other tasks their session key. A fresh key pair is
 * generated with NSafer, and its first element is posted Base64-encoded to the handshake URL. On a
 * "success" reply, the server's public key is stored in OtpDataManager and combined with the
 * pair's second element to derive the session key that ActivationAsync later reads. The reply's
 * result and resultCode, or an error code, go to the OnTaskCompleted listener as a Bundle unless
 * the task was cancelled.
 */
package id.co.velvanix.otp.async;

import android.content.Context;
import android.os.AsyncTask;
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
 * 핸드쉐이킹 요청을 HTTP 채널로 전송, 응답 처리
 * 
 */
public class HandshakeAsync extends AsyncTask<String, Integer, String> implements ReturnCode {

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
	public HandshakeAsync(Context context) {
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

		Bundle resultMap = new Bundle();
		HttpService httpService = null;
		String result = "success";

		// Generate KeyPair
		NSafer nsafer = NSafer.getInsatence();
		// keyPair[0] is sent to the server and keyPair[1] is kept for key derivation. A null pair
		// ends the task with ERROR_NSAFER, returns null and skips the cancellation check.
		byte[][] keyPair = nsafer.GenerateKeypair();

		if (keyPair == null) {
			resultMap.putString("result", "error");
			resultMap.putInt("action", ERROR_NSAFER);
			listener.onTaskCompleted(resultMap); // 결과 return
			return null;
		}

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		paramList.add(new BasicNameValuePair("publickey", nsafer.Base64Encoder(keyPair[0])));

		JSONObject logParams = new JSONObject();
		try {
			logParams.put("publickey", nsafer.Base64Encoder(keyPair[0]));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject resultObj;
		try {
			httpService = HttpService.getInstance();
			resultObj = httpService.postHttpJSON(OtpDataManager.getInstance().getHandshakeUrl(), paramList);

			NotpLOG.d("HandshakeAsync", "server URL : "+OtpDataManager.getInstance().getHandshakeUrl());
			if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
				return "cancelled";
			}

			// 서버 공개키 저장, session key 생성
			if (!resultObj.isNull("result") && resultObj.get("result").equals("success")) {
				OtpDataManager.getInstance().setServerPublicKey(resultObj.getString("publickey"));
				OtpDataManager.getInstance().setSessionKey(nsafer.DeriveKey(nsafer.Base64Decoder(OtpDataManager.getInstance().getServerPublicKey()), keyPair[1]));
			}		
			NotpLOG.d("HandshakeAsync", "result : "+resultObj);
			// A reply without result or resultCode throws here and is reported as
			// ERROR_JSON_PARSE, even when the keys above were already saved.
			resultMap.putString("result", resultObj.getString("result"));
			resultMap.putInt("action", resultObj.getInt("resultCode"));

		} catch (IOException e) {
			resultMap.putString("result", "error");
			// Connect and read timeouts map to ERROR_TIMEOUT; any other IOException maps to
			// ERROR_IOEXCEPTION.
			if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				resultMap.putInt("action", ERROR_TIMEOUT);
			} else {
				resultMap.putInt("action", ERROR_IOEXCEPTION);
			}
			NotpLOG.d("HandshakeAsync", "" + e);
		} catch (JSONException e) {
			resultMap.putString("result", "error");
			resultMap.putInt("action", ERROR_JSON_PARSE);
			e.printStackTrace();
		}

		if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
			return "cancelled";
		}
		
		listener.onTaskCompleted(resultMap); // 결과 return

		// result stays "success" on every path that reaches here, including the error ones; the
		// outcome lives only in the Bundle.
		return result;
	}
}
