/*
 * Downloads the file at the URL passed to execute into a fixed path on external storage. The
 * connection is opened first to read the content length. The body is then read from a second
 * stream in 1 KB chunks while a completion percentage is published. On success the listener gets
 * result "success", action UPATE_DOWNLOAD and the absolute file path under "install"; I/O failures
 * give ERROR_TIMEOUT or ERROR_IOEXCEPTION. A cancelled task never calls the listener.
 */
package id.co.velvanix.otp.async;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import id.co.velvanix.otp.ReturnCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * URL 로 부터 파일 다운로드
 */
public class UpdateAsync extends AsyncTask<String, Integer, String> implements
        ReturnCode {

    private final String TAG = getClass().getName();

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
    protected String doInBackground(String... aurl) {

        Bundle resultMap = new Bundle();

        // params < [0] : downloadUrl >

        String downloadUrl = aurl[0];

        try {

            URL url = new URL(downloadUrl);
            URLConnection conection = url.openConnection();
            conection.connect();

            int lenghtOfFile = conection.getContentLength();

            // The download is always written to this one path, and FileOutputStream replaces any
            // earlier content. A plain file standing where the directory should be is deleted so
            // the directory can be made.
            File file = new File("/sdcard/download/NOTP.APK");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            } else if (!file.getParentFile().isDirectory()) {
                file.getParentFile().delete();
                file.getParentFile().mkdirs();
            }

            // url.openStream makes its own request, separate from conection, whose only use here
            // is the content length.
            InputStream is = new BufferedInputStream(url.openStream());
            OutputStream os = new FileOutputStream(file);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            try {
                while ((count = is.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes read so far, so 512 of 2048 gives 25; this relies on
                    // lenghtOfFile being the full positive size. onProgressUpdate here only calls
                    // super, so the value is not shown anywhere by this class.
                    publishProgress(new Integer[] { (int) (total * 100 / lenghtOfFile) });
                    os.write(data, 0, count);
                }

                os.flush();
            } finally {
                // Both streams are closed even when a read or write fails.
                os.close();
                is.close();
            }

            resultMap.putString("result", "success");
            resultMap.putInt("action", UPATE_DOWNLOAD);
            resultMap.putString("install", file.getAbsolutePath());
        } catch (IOException e) {
            resultMap.putString("result", "error");
            // Connect and read timeouts map to ERROR_TIMEOUT; any other IOException maps to
            // ERROR_IOEXCEPTION.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
                resultMap.putInt("action", ERROR_TIMEOUT);
            } else {
                resultMap.putInt("action", ERROR_IOEXCEPTION);
            }
            Log.d(TAG, "", e);
        }

        if (isCancelled()) {// 사용자가 cancel 하면 자료 처리 하지 않고 리턴
            return "cancelled";
        }
        listener.onTaskCompleted(resultMap); // 결과 return

        // The return value is "success" on every non-cancelled path; the real outcome is in the
        // Bundle.
        return "success";
    }

}
