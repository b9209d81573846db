/*
 * Runs device activation: collects an ID, a password, a card number and a 6-digit card PIN,
 * submits them through ActivationAsync, and on success passes the returned token to
 * PinCodeRegisterActivity. On creation it first runs HandshakeAsync under a cancelable progress
 * dialog. The password and card PIN fields take input from the shared NFilter keypad instead of
 * the soft keyboard; the keypad callback shows one asterisk per character and stores the encrypted
 * entry in strPasswd or strCardPin, and those values are sent instead of the field text. Every
 * task result comes in through onTaskCompleted and is posted to handler, which re-enables OK,
 * dismisses the current progress dialog, then alerts or moves on.
 */
package id.co.velvanix.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.melvivio.nfilter.NFilter;
import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;

import id.co.velvanix.otp.async.ActivationAsync;
import id.co.velvanix.otp.async.HandshakeAsync;
import id.co.velvanix.otp.async.OnTaskCompleted;
import id.co.velvanix.otp.util.NotpLOG;
import id.co.velvanix.otp.util.OtpDataManager;

import org.apache.commons.lang3.StringUtils;

public class ActivationActivity extends Activity implements OnTaskCompleted, ReturnCode {

	private final String TAG = getClass().getName();
	
	/**
	 * Holds the progress dialog shown most recently, by onCreate for the handshake or by the OK
	 * button for activation; handleMessage dismisses whichever one it points to at that moment.
	 */
	private ProgressDialog dialog = null;
	
	private EditText idnum;
	private EditText passwd;
	private EditText card_num;
	private EditText card_pincode;
	
	
	private ScrollView scroll;
	
	private ImageButton btnOk;
	private ImageButton btnCancel;
	
	/**
	 * One keypad serves both the password and card PIN fields: each touch or focus path sets its
	 * public key, length limit and click listener again before showing it, so input goes to the
	 * field that configured it last.
	 */
	private NFilter nfilter = null;
	
	/**
	 * Bound to the thread that creates the activity, so results handed in through onTaskCompleted
	 * are processed where views and dialogs may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			Bundle b = msg.getData();
			
			// Tasks report their outcome as an int under "action"; anything other than SUCCESS is
			// mapped to a string resource by ResultMessage.getId and shown in an alert.
			int responseCode = b.getInt("action");
			
			NotpLOG.d("ActivationActivity", "handleMessage  action :: " + responseCode);
			
			// Re-enabled for every result, success or not, because the OK click disables it while
			// a request is running.
			btnOk.setEnabled(true);
			dialog.dismiss();
			
			if(responseCode != SUCCESS){
				alert( ResultMessage.getId( responseCode ) );
			} else {
				
				NotpLOG.d("ActivationActivity", "handleMessage  SUCCESS");
				
				String token = b.getString("token");
				
				// A SUCCESS that carries no "token" string only closes the dialog, and the user
				// stays on this screen.
				if(token != null) {
				
					NotpLOG.d("ActivationActivity", "handleMessage  SUCCESS token received");
					
					
					// The token goes to the PIN registration screen under the "TOKEN" extra, and
					// finish removes this screen so back does not return to it.
					Intent intent = new Intent(ActivationActivity.this, PinCodeRegisterActivity.class);
					intent.putExtra("TOKEN", token);
					startActivity(intent);
					
					finish();
				}
			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        
    	super.onCreate( savedInstanceState );
        setContentView( R.layout.notp_activation );
        
        
        NotpLOG.d("ActivationActivity", "onCreate");
        
        // Created before any listener is attached, since all the listeners below read this field.
        this.nfilter = new NFilter(this);
        
        
        idnum = (EditText) findViewById( R.id.idnum );
        
        passwd = (EditText) findViewById( R.id.passwd );
        card_num = (EditText) findViewById( R.id.card_num );
        card_pincode = (EditText) findViewById( R.id.card_pincode );
        

        scroll  = (ScrollView)findViewById(R.id.scroll);
        
        
        // Touching a plain-text field closes the keypad; returning false lets the EditText still
        // handle the touch normally, so focus and the soft keyboard work as usual.
        idnum.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					nfilter.nFilterClose(View.GONE);
				}
				return false;
			}
		});
        
        card_num.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					nfilter.nFilterClose(View.GONE);
				}
				return false;
			}
		});        
        
 		passwd.setOnTouchListener(new OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				
 				// TYPE_NULL is set before the event is handled so the system keyboard does not
 				// open, and the password type is restored after passwd.onTouchEvent so the field
 				// keeps masking its text.
 				passwd.setInputType(InputType.TYPE_NULL);

 				if (event.getAction() == MotionEvent.ACTION_DOWN) {
 					
 					// A tap on the already focused field while the keypad is open passes through
 					// untouched, so the keypad is not reset and the entry so far is not cleared.
 					if(passwd.isFocused()) {
 						if(nfilter.isNFilterViewVisibility()==View.VISIBLE)
 							return false;
 					}
 					
 					// Close nFilter, then open it (to move another position)
 					if(nfilter.isNFilterViewVisibility()==View.VISIBLE)
 						nfilter.nFilterClose(View.GONE);
 					((EditText)v).setText("");
 					// Each reopening clears the field and configures the keypad with the server
 					// public key from OtpDataManager and a limit of 20 characters.
 					nfilter.setPublicKey( OtpDataManager.getInstance().getServerPublicKey() );
 					nfilter.setMaxLength(20);
 					
 					nfilter.setViewTopLayoutable(false);
 					// Only this password touch path names a root layout; the focus path and the
 					// card PIN paths do not set one.
 					nfilter.setRootLayoutName("root_relative");
 					
 					nfilter.setOnClickListener(new NFilterOnClickListener() {				
 						@Override
 						public void onNFilterClick(NFilterTO nFilterTO) {
 						
 							// The callback gets the plain length and the encrypted entry: 4
 							// characters give "****" with the cursor at 4, and the encrypted data
 							// replaces strPasswd, which is what gets submitted.
 							int length = nFilterTO.getPlainLength();
 			 				StringBuffer stringBuffer = new StringBuffer();
 			 				for(int i=0; i<length; i++) {
 			 					stringBuffer.append("*");
 			 				}
 			 				((EditText)v).setText(stringBuffer.toString());
 			 				((EditText)v).setSelection(length);

 			 				strPasswd = nFilterTO.getEncData();

 						}
 					});
 					
 					// KEYPADCHAR opens the character layout for the password, while the card PIN
 					// fields use KEYPADNUM.
 					nfilter.onViewNFilter(NFilter.KEYPADCHAR);
 					
 					
 					// Put at the front of the queue so the soft keyboard is hidden before other
 					// pending work on the handler runs, in case the touch brought it up.
 					handler.postAtFrontOfQueue(new Runnable() {
 						
 						@Override
 						public void run() {
 					        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 					        mgr.hideSoftInputFromWindow( v.getWindowToken(), 0 );
 						}
 					});

 				}
 				// The event is forwarded by hand because returning true below consumes it; this
 				// keeps the EditText's own focus and cursor handling.
 				passwd.onTouchEvent(event);
 				passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
 				// Posted so it runs after the pending layout work, scrolling the form to a
 				// vertical offset of 100 pixels so the field stays in view above the keypad.
 				scroll.post(new Runnable() {
 					public void run() {
 						scroll.scrollTo(0,100);
 					}
 				});
 				return true;
 			}
 		});
 		
 		// Covers focus that arrives without a touch, such as the requestFocus calls in validator
 		// and alert; it repeats the touch setup, but only when focus is gained while the keypad is
 		// hidden.
 		passwd.setOnFocusChangeListener(new OnFocusChangeListener() {
 			@Override
 			public void onFocusChange(final View v, boolean hasFocus) {
 				
 				// Saved so that each return path can restore it after TYPE_NULL is set.
 				int backupInputType = passwd.getInputType();
 				
 				// Hide soft keyboard
 				passwd.setInputType(InputType.TYPE_NULL);
 				
 				// With the keypad already showing, nothing is configured again.
 				if(nfilter.isNFilterViewVisibility() == View.VISIBLE) {
 					passwd.setInputType(backupInputType);
 					return;
 				}
 				if(hasFocus==false){
 					passwd.setInputType(backupInputType);
 					return;
 				}
 
 				((EditText)v).setText("");
 				nfilter.setPublicKey( OtpDataManager.getInstance().getServerPublicKey() );
 				nfilter.setMaxLength(20);
 				
 				nfilter.setViewTopLayoutable(false);
 				nfilter.setOnClickListener(new NFilterOnClickListener() {				
 					@Override
 					public void onNFilterClick(NFilterTO nFilterTO) {
 						
 						int length = nFilterTO.getPlainLength();
 		 				StringBuffer stringBuffer = new StringBuffer();
 		 				for(int i=0; i<length; i++) {
 		 					stringBuffer.append("*");
 		 				}
 		 				((EditText)v).setText(stringBuffer.toString());
 		 				((EditText)v).setSelection(length);

 		 				strPasswd = nFilterTO.getEncData();
 					}
 				});
 				
 				nfilter.onViewNFilter(NFilter.KEYPADCHAR);
 				
 				handler.postAtFrontOfQueue(new Runnable() {
 					
 					@Override
 					public void run() {
 				        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 				        mgr.hideSoftInputFromWindow( v.getWindowToken(), 0);
 					}
 				});

 				passwd.setInputType(backupInputType);
 				
 				scroll.post(new Runnable() {
 					public void run() {
 						scroll.scrollTo(0,100);
 					}
 				});

 			}
 		});        
        
 		// Same sequence as the password field, but with a 6-digit limit and the numeric keypad,
 		// and the encrypted entry goes to strCardPin.
 		card_pincode.setOnTouchListener(new OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				
 				NotpLOG.d("ActivationActivity", "card_pincode onTouch");
 				
 				card_pincode.setInputType(InputType.TYPE_NULL);

 				if (event.getAction() == MotionEvent.ACTION_DOWN) {
 					
 					if(card_pincode.isFocused()) {
 						if(nfilter.isNFilterViewVisibility()==View.VISIBLE)
 							return false;
 					}
 					
 					// Close nFilter, then open it (to move another position)
 					if(nfilter.isNFilterViewVisibility()==View.VISIBLE)
 						nfilter.nFilterClose(View.GONE);
 					((EditText)v).setText("");
 					nfilter.setPublicKey( OtpDataManager.getInstance().getServerPublicKey() );
 					nfilter.setMaxLength(6);
 					
 					nfilter.setViewTopLayoutable(false);
 					
 					nfilter.setOnClickListener(new NFilterOnClickListener() {				
 						@Override
 						public void onNFilterClick(NFilterTO nFilterTO) {
 						
 							int length = nFilterTO.getPlainLength();
 			 				StringBuffer stringBuffer = new StringBuffer();
 			 				for(int i=0; i<length; i++) {
 			 					stringBuffer.append("*");
 			 				}
 			 				((EditText)v).setText(stringBuffer.toString());
 			 				((EditText)v).setSelection(length);

 			 				// The field itself only ever holds asterisks, so validator's length
 			 				// check of 6 counts the asterisks shown.
 			 				strCardPin = nFilterTO.getEncData();

 						}
 					});
 					
 					nfilter.onViewNFilter(NFilter.KEYPADNUM);
 					
 					
 					handler.postAtFrontOfQueue(new Runnable() {
 						
 						@Override
 						public void run() {
 					        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 					        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
 						}
 					});

 				}
 				card_pincode.onTouchEvent(event);
 				card_pincode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
 				scroll.post(new Runnable() {
 					public void run() {
 						scroll.scrollTo(0,100);
 					}
 				});
 				return true;
 			}
 		});
 		
 		// Focus counterpart for the card PIN, mirroring the password focus listener with a 6-digit
 		// numeric keypad.
 		card_pincode.setOnFocusChangeListener(new OnFocusChangeListener() {
 			@Override
 			public void onFocusChange(final View v, boolean hasFocus) {
 				
 				int backupInputType = card_pincode.getInputType();
 				
 				// Hide soft keyboard
 				card_pincode.setInputType(InputType.TYPE_NULL);
 				
 				if(nfilter.isNFilterViewVisibility() == View.VISIBLE) {
 					card_pincode.setInputType(backupInputType);
 					return;
 				}
 				if(hasFocus==false){
 					card_pincode.setInputType(backupInputType);
 					return;
 				}

 				((EditText)v).setText("");
 				nfilter.setPublicKey( OtpDataManager.getInstance().getServerPublicKey() );
 				nfilter.setMaxLength(6);
 				
 				nfilter.setViewTopLayoutable(false);
 				
 				nfilter.setOnClickListener(new NFilterOnClickListener() {				
 					@Override
 					public void onNFilterClick(NFilterTO nFilterTO) {
 						
 						int length = nFilterTO.getPlainLength();
 		 				StringBuffer stringBuffer = new StringBuffer();
 		 				for(int i=0; i<length; i++) {
 		 					stringBuffer.append("*");
 		 				}
 		 				((EditText)v).setText(stringBuffer.toString());
 		 				((EditText)v).setSelection(length);

 		 				strCardPin = nFilterTO.getEncData();
 					}
 				});
 				
 				nfilter.onViewNFilter(NFilter.KEYPADNUM);
 				
 				handler.postAtFrontOfQueue(new Runnable() {
 					
 					@Override
 					public void run() {
 				        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 				        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
 					}
 				});

 				card_pincode.setInputType(backupInputType);
 				
 				scroll.post(new Runnable() {
 					public void run() {
 						scroll.scrollTo(0,100);
 					}
 				});

 			}
 		});           
        
        btnOk = (ImageButton) findViewById( R.id.btnOk );
        btnOk.setOnClickListener( new OnClickListener() {
        	@Override
			public void onClick( View v ) {

				// Closing the keypad first keeps it from covering a validation alert or the
				// progress dialog.
				nfilter.nFilterClose(View.GONE);        	
        		
				if ( ActivationActivity.this.validator() ) {
					
					// A new task on each click, since an AsyncTask instance can run only once;
					// arguments go in the order ID, encrypted password, card number, encrypted
					// card PIN.
					ActivationAsync async = new ActivationAsync(ActivationActivity.this);
					async.setOnTaskCompleted(ActivationActivity.this);
					
					async.execute(idnum.getText().toString(),
												strPasswd, 
												card_num.getText().toString(), 
												strCardPin);
					
					// Stays disabled until handleMessage or a cancelled progress dialog enables it
					// again, so a second request cannot start while one is running.
					btnOk.setEnabled(false);
					
					// Replaces the field so handleMessage dismisses this request's dialog.
					dialog = ActivationActivity.this.progressDialog(async);
					dialog.show();									
				}
			}
        } );
        
        btnCancel = (ImageButton) findViewById( R.id.btnCancel );
        btnCancel.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				finishAlert();
			}
        } );

        // Language-specific button images are looked up by name, e.g. language "en" gives
        // np_btnok_en; getIdentifier returns 0 when no such drawable exists, and the layout's
        // default background is then kept.
        try {
        	String language = this.getResources().getConfiguration().locale.getLanguage();

        	int btn_ok = this.getResources().getIdentifier("np_btnok_"+language, "drawable", this.getPackageName());
        	int btn_cancel = this.getResources().getIdentifier("np_btncancel_"+language, "drawable", this.getPackageName());

        	if ( btn_ok != 0 ) btnOk.setBackgroundResource(btn_ok);
        	if ( btn_cancel != 0 ) btnCancel.setBackgroundResource(btn_cancel);

        } catch (Exception e) {
        	e.printStackTrace();
        }
        
		
		// The handshake runs on every creation; its result takes the same path through
		// handleMessage, so a code other than SUCCESS shows an alert.
		HandshakeAsync async = new HandshakeAsync(this);
		async.setOnTaskCompleted(this);
				
		async.execute();
		
		dialog = this.progressDialog(async);
		dialog.show();		
    }
    
    /**
     * Checks ID, password, card number and card PIN in that order and shows only the first
     * failure, whose OK button puts focus back on that field; returns true when every check
     * passes. The password and PIN fields hold keypad asterisks, so a PIN showing 5 of them fails
     * the exact length of 6.
     */
    private boolean validator(){
    	
    	AlertDialog.Builder builder;
    	
    	Dialog dialog = null;
    	
    	String idStr = idnum.getText().toString();
    	String passwdStr = passwd.getText().toString();
    	String card = card_num.getText().toString();
    	String pincode = card_pincode.getText().toString();
    	
        if(StringUtils.isEmpty(idStr) ) {
        	builder = new AlertDialog.Builder(this);
        	builder
        		.setMessage(R.string.popmsg_err_id)
        		.setCancelable(false)        		
        		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				idnum.requestFocus();
        			}
        		});  
        	dialog = builder.create();
        	
        } else if(StringUtils.isEmpty(passwdStr) ) {
        	builder = new AlertDialog.Builder(this);
        	builder
        		.setMessage(R.string.popmsg_err_passwd)
        		.setCancelable(false)        		
        		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				passwd.requestFocus();
        			}
        		});  
        	dialog = builder.create();
        	
        } else if(StringUtils.isEmpty(card) ) {
        	builder = new AlertDialog.Builder(this);
        	builder
        		.setMessage(R.string.popmsg_err_cardnum)
        		.setCancelable(false)        		
        		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				card_num.requestFocus();
        			}
        		});  
        	dialog = builder.create();
        } else if(StringUtils.isEmpty(pincode) || pincode.length() != 6 ) {
        	builder = new AlertDialog.Builder(this);
        	builder
        		.setMessage(R.string.popmsg_err_cardpin)
        		.setCancelable(false)        		
        		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				card_pincode.requestFocus();
        			}
        		});  
        	dialog = builder.create();
        } 
        
        if(null != dialog){
        	dialog.show();
        	return false;
        }
        return true;
    }    

	/**
	 * Hands the bundle to handler so all UI work happens in handleMessage on the handler's thread,
	 * whatever thread the task calls from.
	 */
	@Override
	public void onTaskCompleted(Bundle bundle) {
		
		NotpLOG.d("ActivationActivity", "onTaskCompleted");
		
		Message msg = handler.obtainMessage();
        msg.setData(bundle);
        
        handler.sendMessage(msg);
	}
	
	/**
	 * OK clears the password and focuses it; when the keypad is hidden, that focus makes the
	 * password focus listener open it again for a new entry.
	 */
	private void alert(int msg){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage( getString( msg ) )
    		.setCancelable(false)
    		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				passwd.setText("");
    				passwd.requestFocus();
    			}
    		});  
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }	
	
    /**
     * Back cancels both the dialog and the task with interruption and re-enables OK; a touch
     * outside the dialog does not cancel it.
     */
    private ProgressDialog progressDialog(final AsyncTask task){
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.msg_loading_dlg));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				btnOk.setEnabled(true);
				
				task.cancel(true);	
			}
		});
		return dialog;
	}   
    
	/**
	 * Back first closes the keypad when it is visible, and only otherwise asks whether to quit.
	 */
	@Override
	public void onBackPressed() {
		if(nfilter.isNFilterViewVisibility()==View.VISIBLE) {
			nfilter.nFilterClose(View.GONE);
		}
		else {
			finishAlert();
		}
	}
	
	
	
    /**
     * Confirming finishes the activity and then kills the app's own process; the negative button
     * only dismisses the dialog.
     */
    private void finishAlert(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.msg_quit))
    		.setCancelable(true)
    		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				ActivationActivity.this.finish();	
    				
    				android.os.Process.killProcess(android.os.Process.myPid());
    				
    			}
    		})
    		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id){
    			}
    		});
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }	
    
    
    
    /**
     * Encrypted keypad outputs for the password and card PIN; null until the keypad callback first
     * fires, then replaced by each new entry.
     */
    String strPasswd, strCardPin;
    
}
