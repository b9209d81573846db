/*
 * Unlocks the stored OTP token with a PIN typed on the nfilter keypad instead of the system
 * keyboard. Touching the PIN field opens the keypad, whose callback masks the field with asterisks
 * and keeps the keypad's output in strEncPin. OK closes the keypad and calls validator. validator
 * asks OtpDataManager for the token, counts failures, and on success stores a fresh seed encrypted
 * with that token before NotpTabActivity is opened. Cancel and Back lead to a quit prompt that
 * ends the process.
 */
package id.co.velvanix.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvivio.nfilter.NFilter;
import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;

import id.co.velvanix.otp.util.OtpDataManager;

import java.security.SecureRandom;

import net.melvivio.notp.android.cipher.NSafer;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Activity {
	
	private final String TAG = this.getClass().getName();
	
	private ImageButton btnOk;
	private ImageButton btnCancel;
	private EditText pinCode;
	
	/**
	 * Keypad output from the last entry. It stays empty until the nfilter callback runs, and it is
	 * replaced on each new entry because ACTION_DOWN clears the field and reopens the keypad.
	 */
	private String strEncPin = "";
	
	private NFilter nfilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notp_pincode);
		
		pinCode  = (EditText)findViewById(R.id.pinCode);
		btnOk     = (ImageButton)findViewById(R.id.btnOk);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		nfilter	  = new NFilter(this);
		
		// The input type is set to TYPE_NULL before the event reaches the EditText so the system
		// keyboard does not open, then restored to a password type afterwards; returning true
		// consumes the touch.
		pinCode.setOnTouchListener( new  OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				
				pinCode.setInputType(InputType.TYPE_NULL);
				
				// Only the initial press reconfigures and reopens the keypad; move and up events
				// just pass through to the field.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((EditText)v).setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// The keypad gets the server public key from OtpDataManager and a 30-character
					// limit before it is shown.
					nfilter.setPublicKey(OtpDataManager.getInstance().getServerPublicKey());
					nfilter.setMaxLength(30);						//Max Length
					nfilter.setViewTopLayoutable(false);
			    	nfilter.setOnClickListener(new NFilterOnClickListener(){
						@Override
						public void onNFilterClick(NFilterTO nFilterTO) {
							// The field shows one asterisk per entered character, so its text is
							// only useful for the empty check in validator. For example, a
							// 6-character PIN displays "******" with the cursor after the last
							// one.
							int  length = nFilterTO.getPlainLength();
							
							StringBuffer hashedData = new StringBuffer();
							for(int i=0; i<length; i++) {
								hashedData.append("*");
							}
							
							((EditText)v).setText(hashedData.toString());
							((EditText)v).setSelection(length);
							
							strEncPin   = nFilterTO.getPlainData();
						}
					});
			    	nfilter.onViewNFilter(NFilter.KEYPADCHAR);
				}
				pinCode.onTouchEvent(event);
				pinCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
				return true;
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the keypad before validating. View.GONE is the same
				// argument used in onBackPressed.
				nfilter.nFilterClose(View.GONE);
				if (validator()) {
					Intent intent = new Intent(LoginActivity.this, NotpTabActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAlert();
			}
		});
		
		//Use language-specific button images when available.
		try{
			// getIdentifier returns 0 when no drawable exists. For language "en" the buttons use
			// np_btnok_en and np_btncancel_en if present, and otherwise keep the layout's images.
			String notp_locale = getResources().getConfiguration().locale.getLanguage();
			int okResourceId = 0;
			int cancelResourceId = 0;
			
			okResourceId = getResources().getIdentifier("np_btnok_"+notp_locale, "drawable", getPackageName());
			cancelResourceId = getResources().getIdentifier("np_btncancel_"+notp_locale, "drawable", getPackageName());
			
			if(okResourceId != 0) btnOk.setBackgroundResource(okResourceId);
			if(cancelResourceId != 0) btnCancel.setBackgroundResource(cancelResourceId);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the field is non-empty and OtpDataManager yields a token for
	 * strEncPin. Every false path first shows a non-cancelable dialog.
	 */
	private boolean validator() {
		
		AlertDialog alert = null;
		
		if (StringUtils.isEmpty(pinCode.getText().toString())) {
			alert = new AlertDialog.Builder(LoginActivity.this)
			.setMessage(R.string.popmsg_err_pincode)
			.setCancelable(false)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					pinCode.requestFocus();
				}
			}).create();
			alert.show();
			return false;
		} else {
			// null token means the PIN did not match
			byte[] token = OtpDataManager.getInstance().getToken(strEncPin);
			if( token== null){
				// At five or more failures, confirming the dialog sets the token to null, calls
				// setFailCount(true) and finishes the activity. Below five, the count is shown and
				// the field is cleared for another try.
				int failCnt = OtpDataManager.getInstance().getFailCount();
				if( failCnt >= 5){
					alert = new AlertDialog.Builder(LoginActivity.this)
					.setMessage(getString(R.string.msg_otp_init))
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							OtpDataManager.getInstance().setToken(null, null);
							OtpDataManager.getInstance().setFailCount(true);
							finish();
							
						}
					}).create();
					alert.show();
					return false;	
				}
				
				alert = new AlertDialog.Builder(LoginActivity.this)
				.setMessage(getString(R.string.popmsg_err_pin_notequal)+"\nError Count: "+failCnt)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pinCode.setText("");
						pinCode.requestFocus();
						
					}
				}).create();
				
				alert.show();
				return false;
			}
			
			// Seed 16 bytes
			SecureRandom random = new SecureRandom();
			// A new 16-byte random seed is stored, then read back through getSeed and encrypted
			// with the unlocked token into enc_secret, so setSeed must come first.
			OtpDataManager.getInstance().setSeed(random.generateSeed(16));
			OtpDataManager.getInstance().setEnc_secret(NSafer.getInsatence().encrypt(OtpDataManager.getInstance().getSeed(), token));
			
			// The token bytes are zeroed once used so the plain token does not stay in this array.
			for(int i=0; i < token.length; i++){
				token[i] = 0;
			}
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		
		// Back first closes a visible keypad; it asks to quit only when the keypad is hidden.
		if( nfilter.isNFilterViewVisibility() == View.VISIBLE ){
    		nfilter.nFilterClose(View.GONE);
    	}else{
    		finishAlert();
    	}
	}
	
	/*
	 * finish
	 * AlertBox
	 */
	private void finishAlert() {
		// Confirming finishes the activity and kills the app's own process; the negative button
		// only dismisses the dialog.
		AlertDialog alert = new AlertDialog.Builder(LoginActivity.this)
		.setMessage(getString(R.string.msg_quit))
		.setCancelable(true)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid()); 
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).create();
		
		alert.show();
	}
}
