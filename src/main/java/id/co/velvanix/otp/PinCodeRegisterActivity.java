/*
 * Registers a new PIN for a token passed in through the "TOKEN" intent extra. Both PIN fields take
 * input only from the shared nfilter keypad, whose callbacks store each entry's keypad output in
 * strEncPin1 and strEncPin2 and mask the field with asterisks. On OK, validator checks presence,
 * equality, character mix and length. On success, the PIN and token go to OtpDataManager.setToken
 * and a TimeSyncAsync task runs behind a progress dialog. The task's result comes back through
 * onTaskCompleted and the handler, which shows an outcome dialog that leads to IntroActivity.
 */
package id.co.velvanix.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.melvivio.nfilter.util.NFilterUtills;

import id.co.velvanix.otp.async.OnTaskCompleted;
import id.co.velvanix.otp.async.TimeSyncAsync;
import id.co.velvanix.otp.util.NotpLOG;
import id.co.velvanix.otp.util.OtpDataManager;

import org.apache.commons.lang3.StringUtils;

public class PinCodeRegisterActivity extends Activity implements
		OnTaskCompleted {
	private ImageButton btnOk;
	private ImageButton btnCancel;
	private EditText pinCode;
	private EditText pinCode2;

	/**
	 * Keypad outputs of the two fields; each is null until its field has received input through
	 * the keypad.
	 */
	private String strEncPin1;
	private String strEncPin2;
	/**
	 * Token from the launching intent, stored together with the PIN once validation passes.
	 */
	private String token;

	/**
	 * One keypad instance serves both fields. Each ACTION_DOWN replaces its listener, so keypad
	 * output goes to whichever field was touched last.
	 */
	private NFilter nfilter = null;
	private ProgressDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NotpLOG.d("PinCodeRegisterActivity", "onCreate  ");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notp_pincode_register);

		token = this.getIntent().getStringExtra("TOKEN");

		pinCode = (EditText) findViewById(R.id.pinCode);
		pinCode2 = (EditText) findViewById(R.id.pinCode2);

		nfilter = new NFilter(this);

		// TYPE_NULL while the event is handled keeps the system keyboard closed. The password type
		// is restored afterwards, and returning true consumes the touch.
		pinCode.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				pinCode.setInputType(InputType.TYPE_NULL);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((EditText) v).setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					nfilter.setPublicKey(OtpDataManager.getInstance()
							.getServerPublicKey());
					nfilter.setMaxLength(30); // Max Length
					nfilter.setViewTopLayoutable(false);
					nfilter.setOnClickListener(new NFilterOnClickListener() {
						@Override
						public void onNFilterClick(NFilterTO nFilterTO) {
							// One asterisk per entered character, e.g. 8 characters display
							// "********", so the field text only serves the emptiness checks in
							// validator.
							int length = nFilterTO.getPlainLength();

							StringBuffer hashedData = new StringBuffer();
							for (int i = 0; i < length; i++) {
								hashedData.append("*");
							}

							((EditText) v).setText(hashedData.toString());
							((EditText) v).setSelection(length);

							strEncPin1 = nFilterTO.getPlainData();
							NotpLOG.d("PinCodeRegisterActivity",
									"pinCode onTouch strEncPin1 set");
						}
					});
					nfilter.onViewNFilter(NFilter.KEYPADCHAR);
				}
				pinCode.onTouchEvent(event);
				pinCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				return true;
			}
		});
		// Same as the first field's listener except that the keypad result goes to strEncPin2.
		pinCode2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				pinCode2.setInputType(InputType.TYPE_NULL);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((EditText) v).setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					nfilter.setPublicKey(OtpDataManager.getInstance()
							.getServerPublicKey());
					nfilter.setMaxLength(30); // Max Length
					nfilter.setViewTopLayoutable(false);
					nfilter.setOnClickListener(new NFilterOnClickListener() {
						@Override
						public void onNFilterClick(NFilterTO nFilterTO) {
							int length = nFilterTO.getPlainLength();

							StringBuffer hashedData = new StringBuffer();
							for (int i = 0; i < length; i++) {
								hashedData.append("*");
							}

							((EditText) v).setText(hashedData.toString());
							((EditText) v).setSelection(length);

							strEncPin2 = nFilterTO.getPlainData();
							NotpLOG.d("PinCodeRegisterActivity",
									"pinCode onTouch strEncPin2 set");
						}
					});
					nfilter.onViewNFilter(NFilter.KEYPADCHAR);
				}
				pinCode2.onTouchEvent(event);
				pinCode2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				return true;
			}
		});

		btnOk = (ImageButton) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the keypad before validating.
				nfilter.nFilterClose(View.GONE);

				if (validator()) {

					NotpLOG.d("PinCodeRegisterActivity", "btnOk onTouch strEncPin1 set");
					
					// The PIN and token are saved before the time sync starts, so they stay stored
					// whatever the sync result is.
					OtpDataManager.getInstance().setToken(strEncPin1, token);
					
					TimeSyncAsync task = new TimeSyncAsync();
					task.setOnTaskCompleted(PinCodeRegisterActivity.this);
					task.execute();

					// OK stays disabled until the handler, or a cancel of the progress dialog,
					// re-enables it, which blocks a second concurrent task.
					btnOk.setEnabled(false);
					pDialog = progressDialog(task);
					pDialog.show();
				}
			}
		});

		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAlert();
			}
		});

		// Use language-specific button images when available.
		try {
			String notp_locale = getResources().getConfiguration().locale
					.getLanguage();
			int okResourceId = 0;
			int cancelResourceId = 0;

			okResourceId = getResources().getIdentifier(
					"np_btnok_" + notp_locale, "drawable", getPackageName());
			cancelResourceId = getResources().getIdentifier(
					"np_btncancel_" + notp_locale, "drawable",
					getPackageName());

			if (okResourceId != 0)
				btnOk.setBackgroundResource(okResourceId);
			if (cancelResourceId != 0)
				btnCancel.setBackgroundResource(cancelResourceId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order, and only the first failure produces a dialog. For example, "abc" fails
	 * the letter-and-digit check before length is considered, while "ab1" passes it and fails the
	 * length check. Returns true only when no dialog was built.
	 */
	private boolean validator() {

		NotpLOG.d("PinCodeRegisterActivity", "validator  ");

		AlertDialog alert = null;

		String strPinCode = pinCode.getText().toString();
		String strPinCode2 = pinCode2.getText().toString();

		NotpLOG.d("PinCodeRegisterActivity", "trPinCode : " + strPinCode);
		NotpLOG.d("PinCodeRegisterActivity", "strPinCode2 : " + strPinCode2);
		NotpLOG.d("PinCodeRegisterActivity", "strEncPin1 : " + (strEncPin1 != null));
		NotpLOG.d("PinCodeRegisterActivity", "strEncPin2 : " + (strEncPin2 != null));
		
		if (StringUtils.isEmpty(strPinCode)) {
			alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
					.setMessage(R.string.popmsg_err_pincode)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pinCode.requestFocus();
								}
							}).create();
		} else if (StringUtils.isEmpty(strPinCode2)) {
			alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
					.setMessage(R.string.popmsg_err_pincode_re)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pinCode2.requestFocus();
								}
							}).create();

		} else if (!strEncPin1.equals(strEncPin2)) {
			alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
					.setMessage(R.string.popmsg_err_pin_notequal_re)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pinCode.setText("");
									pinCode2.setText("");

									pinCode.requestFocus();
								}
							}).create();
		} else if (!checkPasswd()) {
			alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
					.setMessage(R.string.popmsg_err_num_alpa)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pinCode.setText("");
									pinCode2.setText("");
									pinCode.requestFocus();
								}
							}).create();
		} else if (!checkPasswdLen()) {
			alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
					.setMessage(R.string.popmsg_err_pin_len)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									pinCode.setText("");
									pinCode2.setText("");
									pinCode.requestFocus();
								}
							}).create();
		}

		if (alert == null)
			return true;

		alert.show();
		return false;
	}

	/**
	 * Decrypts the first PIN and returns true only if it contains at least one ASCII digit
	 * (0x30-0x39) and one ASCII letter (0x61-0x7A or 0x41-0x5A). For example, "abc123" passes
	 * while "123456" and "abcdef" fail. Other characters are allowed but count toward neither.
	 */
	private boolean checkPasswd() {
		NotpLOG.d("PinCodeRegisterActivity", "checkPasswd  ");

		byte[] bPasswd = NFilterUtills.getInstance().decrypt(strEncPin1);
		boolean bNum = false;
		boolean bEng = false;

		for (int i = 0; i < bPasswd.length; i++) {
			int b = bPasswd[i] & 0xff;

			if (0x30 <= b && b <= 0x39)
				bNum = true;
			else if (0x61 <= b && b <= 0x7A)
				bEng = true;
			else if (0x41 <= b && b <= 0x5A)
				bEng = true;

			// Each decrypted byte is zeroed right after it is checked so the plain PIN does not
			// remain in the array.
			bPasswd[i] = 0;
		}

		return bNum & bEng;
	}

	private boolean checkPasswdLen() {
		NotpLOG.d("PinCodeRegisterActivity", "checkPasswdLen  ");

		byte[] bPasswd = NFilterUtills.getInstance().decrypt(strEncPin1);
		boolean bPwdLen = false;

		for (int i = 0; i < bPasswd.length; i++) {
			bPasswd[i] = 0;
		}

		// Zeroing leaves the array length unchanged, so the check still sees the PIN length. Only
		// 6 to 12 characters pass; e.g. 5 fails and 12 passes.
		return (5 < bPasswd.length & bPasswd.length < 13) ? true : bPwdLen;
	}

	@Override
	public void onTaskCompleted(Bundle result) {
		NotpLOG.d("PinCodeRegisterActivity", "onTaskCompleted  ");

		Message msg = handler.obtainMessage();
		msg.setData(result);
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NotpLOG.d("PinCodeRegisterActivity", "handleMessage ");

			Bundle bundle = msg.getData();
			// Any "result" other than "success" shows the time-sync error message. Both outcomes
			// first re-enable OK and dismiss the progress dialog.
			String result = bundle.getString("result");

			btnOk.setEnabled(true);

			pDialog.dismiss();

			NotpLOG.d("PinCodeRegisterActivity", "handleMessage result : " + result);

			if (result.equals("success") == true) {
				alert(R.string.popmsg_ok_regist);
			} else {
				alert(R.string.popmsg_ok_regist_error_timesync);
			}
		}
	};

	/**
	 * Progress dialog; cancelling it cancels the task.
	 * 
	 * @param asyncTask
	 * 
	 * @return the dialog
	 */
	private ProgressDialog progressDialog(final AsyncTask asyncTask) {
		ProgressDialog progressDialog = new ProgressDialog(
				PinCodeRegisterActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.msg_loading_dlg));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						btnOk.setEnabled(true);
						asyncTask.cancel(true);
					}
				});
		return progressDialog;
	}

	/**
	 * AlerBox
	 * 
	 * @param message
	 * 
	 * @return void
	 */
	private void alert(int message) {
		AlertDialog alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
				.setMessage(getString(message))
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent(
										PinCodeRegisterActivity.this,
										IntroActivity.class);
								startActivity(it);
								finish();
							}
						}).create();
		alert.show();
	}

	/**
	 * finish AlertBox
	 */
	private void finishAlert() {
		// Confirming finishes the activity and kills this app's process; the negative button only
		// dismisses the dialog.
		AlertDialog alert = new AlertDialog.Builder(PinCodeRegisterActivity.this)
				.setMessage(getString(R.string.msg_quit))
				.setCancelable(true)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create();

		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back closes a visible keypad first and asks to quit only when the keypad is hidden.
		if (nfilter.isNFilterViewVisibility() == View.VISIBLE) {
			nfilter.nFilterClose(View.GONE);
		} else {
			finishAlert();
		}
	}
}
