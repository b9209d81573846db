/*
 * Checks the keypad activities that NFilter starts for a result. Each test sets NFilter up on a
 * bare host activity and triggers it. startPad then takes the start the host recorded, checks its
 * request code and target class, and builds that pad activity from the intent. The first test
 * drives the num pad to OK and reads its result extras; the second walks the serial pad's Wi-Fi
 * dialog and the settings file behind it before cancelling; the third checks which focus and click
 * events on the field open a pad. Key presses, view lookup and the server key SERVER_PUB come from
 * NFilterNumPadTest's static members.
 */
package com.melvivio.nfilter;

import static com.melvivio.nfilter.NFilterNumPadTest.SERVER_PUB;
import static com.melvivio.nfilter.NFilterNumPadTest.type;
import static com.melvivio.nfilter.NFilterNumPadTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.melvivio.nfilter.util.NFilterDataBase;
import com.melvivio.nfilter.util.NFilterUtills;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import id.co.velvanix.otp.R;

/** The activity keypads (NFilterNum, NFilterSerialNum) as NFilter starts them, and the Wi-Fi setting dialog. */
@RunWith(RobolectricTestRunner.class)
public class NFilterActivityPadTest {

	Activity host;
	NFilter nf;
	EditText field;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// setUp runs before each test, so every test gets a fresh host and an NFilter holding
		// SERVER_PUB, bound to an EditText that is not placed in any layout.
		nf = new NFilter(host);
		nf.setPublicKey(SERVER_PUB);
		field = new EditText(host);
	}

	/** Starts the keypad activity that the host was asked to start for the request code. */
	<T extends Activity> T startPad(Class<T> pad, int requestCode) {
		// getNextStartedActivityForResult consumes the recorded start, so each startPad call needs
		// a start of its own; the two assertions tie the pad to the request code the test passed.
		ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(pad.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(pad, next.intent).setup().get();
	}

	@Test
	public void numPadFromOnNFilterGivesItsExtrasOnOk() {
		nf.setFieldName("pin");
		nf.setDroidx(true);
		// An empty cancel name leaves the default cancel image in place, which the second image
		// assertion below checks.
		nf.setCustomOkCancel("nf_char_btn_ok", "");
		nf.onNFilter(field, 100, 4, "Card PIN", "PIN", 3); // 100: the 3.xx code of the num pad
		NFilterNum pad = startPad(NFilterNum.class, 3);
		assertEquals(R.drawable.nf_char_btn_ok, shadowOf(((ImageButton) view(pad, "nf_num_ok")).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.nf_np_cancel, shadowOf(((ImageButton) view(pad, "nf_num_cancel")).getDrawable()).getCreatedFromResId());

		// Presses 2, 4, 6 and 8 on whichever of the ten keys shows each digit's image; the edit
		// text masks all but the last digit, so four digits show as three stars and the 8.
		type(pad, "nf_key_np", 10, "nf_np", "2468");
		assertEquals("***8", ((EditText) view(pad, "nf_num_editText")).getText().toString());
		view(pad, "nf_num_ok").performClick();

		assertTrue(pad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		Intent result = shadowOf(pad).getResultIntent();
		// plaintxt is decrypted locally through NFilterUtills, while encdata is only checked to be
		// longer than the 124-character client key prefix that the other tests split off before
		// the ciphertext.
		assertEquals("2468", new String(NFilterUtills.getInstance().decrypt(result.getStringExtra("plaintxt"))));
		assertEquals(4, result.getIntExtra("plaintxtlength", 0));
		assertEquals("pin", result.getStringExtra("name"));
		assertTrue(result.getStringExtra("encdata").length() > 124);
		assertFalse(result.getBooleanExtra("droidx", true)); // the DroidX check ran: no antivirus app here
	}

	@Test
	public void serialPadFromSetOnClickStoresTheWifiToggleAndCancels() throws Exception {
		nf.setWifiEnabled(true);
		nf.setWifi(true);
		// Clears the Wi-Fi network info so the serial pad starts with no Wi-Fi connection.
		shadowOf(host.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no Wi-Fi
		nf.setOnClick(field, NFilter.KEYPADSERIALNUM, 6, "Serial", "", 8);
		// setOnClick opens the pad on the click, and its last argument, 8, is the request code
		// startPad then expects.
		field.performClick();
		NFilterSerialNum pad = startPad(NFilterSerialNum.class, 8);

		// NFilterDataBase reads the stored isWifi flag from the pad's files; true here matches the
		// setWifi(true) given above.
		NFilterDataBase db = new NFilterDataBase(pad);
		assertTrue(db.getFileValue()); // the first run stores isWifi
		View wifi = view(pad, "nf_num_network_setting");
		assertEquals(View.VISIBLE, wifi.getVisibility());
		wifi.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ToggleButton toggle = dialog.findViewById(pad.getResources().getIdentifier("nf_alert_toggle", "id", pad.getPackageName()));
		assertTrue(toggle.isChecked());
		// Unchecking the toggle and pressing the positive button stores false; the looper is idled
		// so work the dialog posted finishes before the flag is read again.
		toggle.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(db.getFileValue());
		new FileOutputStream(new File(pad.getFilesDir(), "nFilterInfo")).close(); // an empty settings file reads as false
		// The read of the empty file runs on a daemon thread with a 5-second limit, so a read that
		// blocks fails with a TimeoutException instead of hanging the run.
		FutureTask<Boolean> read = new FutureTask<>(db::getFileValue);
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		assertFalse(read.get(5, TimeUnit.SECONDS));

		// Digits typed before the cancel are dropped: a cancelled pad's result intent carries no
		// plaintxt.
		type(pad, "nf_key_serial", 12, "nf_serial_num", "12");
		view(pad, "nf_serial_num_cancel").performClick();
		assertTrue(pad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
		assertNull(shadowOf(pad).getResultIntent().getStringExtra("plaintxt"));
	}

	@Test
	public void setOnNFilterOpensTheNumPadOnClickAndOnLaterFocus() {
		nf.setOnNFilter(field, NFilter.KEYPADNUM, 6, "", "", 4);
		field.getOnFocusChangeListener().onFocusChange(field, true); // the focus at creation is skipped
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		field.getOnFocusChangeListener().onFocusChange(field, true);
		// The second focus gain starts the num pad with request code 4; startPad consumes that
		// start, so the click below is seen on its own.
		startPad(NFilterNum.class, 4);
		field.performClick();
		// len carries the maximum length 6 as a string extra.
		assertEquals("6", startPad(NFilterNum.class, 4).getIntent().getStringExtra("len"));

		nf.setOnNFilter(field, 100, 6, "", "", 4); // not a keypad constant: nothing opens
		field.performClick();
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}
}
