/*
 * Startup screen: it gives OtpDataManager the application context, initializes HttpService, runs
 * InitAsync under a progress dialog, and routes on the result code. Results come through
 * onTaskCompleted, which dismisses the current progress dialog and posts the bundle to handler. A
 * version-check error can offer an update, whose download runs UpdateAsync, and a bundle that
 * carries an "install" path opens the package installer. SUCCESS or the unregistered code opens
 * LoginActivity when a token is stored, and ActivationActivity otherwise; any other code shows an
 * alert that closes the screen.
 */
package id.co.velvanix.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import id.co.velvanix.otp.async.InitAsync;
import id.co.velvanix.otp.async.OnTaskCompleted;
import id.co.velvanix.otp.async.UpdateAsync;
import id.co.velvanix.otp.http.HttpService;
import id.co.velvanix.otp.util.NotpLOG;
import id.co.velvanix.otp.util.OtpDataManager;

import java.io.File;

public class IntroActivity extends Activity implements OnTaskCompleted, ReturnCode {

	private final String TAG = IntroActivity.class.getName();
	
	/**
	 * Points to the progress dialog of the task now running, replaced by executeUpdate, so
	 * onTaskCompleted dismisses the right one.
	 */
	private ProgressDialog dialog = null;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			Bundle b = msg.getData();
			
			int responseCode = b.getInt("action");
			
			switch(responseCode){				
				case ERROR_VERSION_CHECK :
					// The update prompt appears only when a download URL comes with the code; the
					// install step after it runs only if the bundle also has "install".
					Object downUrl = b.get("downloadUrl");
					if(downUrl != null) updateAlert(downUrl.toString());
					// falls through to the install handling
					
				case UPATE_DOWNLOAD :

					// "install" holds a local file path, opened with the package-archive MIME type
					// so the system installer handles it; onActivityResult closes this screen when
					// it returns.
					Object local = b.get("install");
					
					if(local != null){
						Uri localPath = Uri.fromFile(new File((String) local));
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(localPath, "application/vnd.android.package-archive");

						startActivityForResult(installIntent, 0);
					}
					
					break;
				case SUCCESS:
					
				case ERROR_VERSION_CHECK_NOT_REGIST:
					
					// A stored token, read with a null argument, decides the next screen: present
					// goes to login, absent to activation.
					byte[] token = OtpDataManager.getInstance().getToken(null);
					if(token != null){
						Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();	
					} else {
						
						NotpLOG.d("IntroActivity", "ActivationActivity 1");
						
						Intent intent = new Intent(IntroActivity.this, ActivationActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				// Other codes are logged and shown through alert, whose OK finishes this screen.
				default : {

					Log.d("nOTP", "IntroActivity action :: "+responseCode);
					
					alert( ResultMessage.getId( responseCode ) );
				}
			}
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        
    	super.onCreate( savedInstanceState );
        setContentView( R.layout.notp_intro );
        
        
        // Set before the tasks start, since the handler and the update prompt later read the token
        // through OtpDataManager.
        OtpDataManager.setContext(getApplicationContext());
        HttpService.getInstance().init();
        
        InitAsync async = new InitAsync(this);
        async.setOnTaskCompleted(this);
        
        async.execute();
        
        dialog = this.progressDialog(async, R.string.msg_loading_dlg);
		dialog.show();      
        
    }
	
	@Override
	public void onTaskCompleted(Bundle bundle) {
		
		dialog.dismiss();
		
		Message msg = handler.obtainMessage();
        msg.setData(bundle);
        
        handler.sendMessage(msg);
	}
	
    
    private void alert(int msg){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage( getString( msg ) )
    		.setCancelable(false)
    		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				IntroActivity.this.finish();
    			}
    		});  
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
    
    
    /**
     * OK starts the download; cancel skips the update and follows the same token-based routing as
     * SUCCESS.
     */
    private void updateAlert(final String url){
    
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage( getString( R.string.popmsg_update ) )
    		.setCancelable(false)
    		.setPositiveButton(R.string.btn_ok, 
    								new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int id) {
    				IntroActivity.this.executeUpdate(url);
    			}
    		})
    		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				byte[] token = OtpDataManager.getInstance().getToken(null);
					if(token != null){
						Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();	
					} else {
						
						NotpLOG.d("IntroActivity", "ActivationActivity 2");
						
						Intent intent = new Intent(IntroActivity.this, ActivationActivity.class);
						startActivity(intent);
						finish();
					}
    			}
    		});  
    	
    	
    	AlertDialog dialog = builder.create();
    	dialog.show();
    	
    }

    
    /**
     * UpdateAsync reports through the same onTaskCompleted, so its result reaches handleMessage
     * the same way as the init result.
     */
    private void executeUpdate(String url){
    	
    	UpdateAsync async = new UpdateAsync();
        async.setOnTaskCompleted(this);

        async.execute(url);
        
        dialog = this.progressDialog(async,  R.string.msg_loading_update);
        dialog.show();    	
    }
    
    /**
     * Back cancels the task with interruption; no other state is restored, unlike the activation
     * screen's version.
     */
    private ProgressDialog progressDialog(final AsyncTask task, int id){
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(id));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);	
			}
		});
		
		return dialog;
	}
    
    /**
     * Any result, including one from the installer started with request code 0, ends this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	 
    	finish();
    }
    
}
