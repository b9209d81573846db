package id.co.velvanix.otp.async;

import android.os.Bundle;

/**
 * 
 * NOTP AsyncTask 들이 결과를 리턴하기 위한 인터페이스
 *
 * <pre>
 *	Bundle 을 이용하여 Key-Value 형태로 자료 전달
 * </pre>
 */
public interface OnTaskCompleted {	
	/**
	 * Called from inside doInBackground, so it runs on the task's worker thread, not on the UI
	 * thread.
	 */
	void onTaskCompleted(Bundle resultMap);

}
