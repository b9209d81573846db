package com.melvivio.nfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.melvivio.NSafer;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterUtills;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import id.co.velvanix.otp.R;

/** Num and serial-number keypads in view mode, and the WebView URL entry points. */
@RunWith(RobolectricTestRunner.class)
public class NFilterNumPadTest {

	/**
	 * The key pair is made once per class load and only its public half is kept, so these tests
	 * check that enc data exists but not what it holds.
	 */
	static final String SERVER_PUB = new NSafer().Base64Encode(new NSafer().GenerateKeypair()[0]);

	Activity activity;
	/**
	 * Reports are kept in order; last reads the final entry, and comparing sizes shows whether a
	 * press produced a report.
	 */
	final List<NFilterTO> got = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	NFilter open(int layout, long keypad, int maxLength) {
		activity.setContentView(layout);
		NFilter nf = new NFilter(activity);
		nf.setPublicKey(SERVER_PUB);
		nf.setMaxLength(maxLength);
		nf.setOnClickListener(got::add);
		nf.onViewNFilter(keypad);
		return nf;
	}

	static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	View view(String name) {
		return view(activity, name);
	}

	/** Presses, for each digit, the key among prefix1..count that shows drawable drawablePrefix + digit. */
	static void type(Activity a, String prefix, int count, String drawablePrefix, String digits) {
		for (char c : digits.toCharArray()) {
			// Digit images are named drawablePrefix plus the digit, so 7 on the num pad is nf_np7.
			int res = a.getResources().getIdentifier(drawablePrefix + c, "drawable", a.getPackageName());
			for (int i = 1; i <= count; i++) {
				ImageButton b = (ImageButton) view(a, prefix + i);
				// Keys with no drawable are skipped, and the break presses each digit once; a
				// digit with no matching key is not pressed and nothing is reported.
				if (b.getDrawable() != null && shadowOf(b.getDrawable()).getCreatedFromResId() == res) {
					b.performClick();
					break;
				}
			}
		}
	}

	void type(String prefix, int count, String drawablePrefix, String digits) {
		type(activity, prefix, count, drawablePrefix, digits);
	}

	NFilterTO last() {
		return got.get(got.size() - 1);
	}

	String typed() {
		// A zero length reads as empty without decrypting, because replace leaves the plain data
		// null.
		return last().getPlainLength() == 0 ? "" : new String(NFilterUtills.getInstance().decrypt(last().getPlainData()));
	}

	@Test
	public void numPadTypesDeletesReplacesAndReportsFocus() {
		NFilter nf = open(R.layout.nf_num_view, NFilter.KEYPADNUM, 4);
		assertEquals(View.VISIBLE, nf.isNFilterViewVisibility());
		type("nf_key_np", 10, "nf_np", "7031");
		assertEquals("7031", typed());
		assertFalse("7031".equals(new String(NFilterUtills.getInstance().decrypt("1234567890", last().getPlainData()))));
		assertEquals(4, last().getPlainLength());
		// Enc data is the client key prefix followed by ciphertext, so any typed input makes it
		// longer than 124 characters.
		assertTrue(last().getEncData().length() > 124);
		int reports = got.size();
		type("nf_key_np", 10, "nf_np", "5"); // beyond maxLength: ignored
		assertEquals(reports, got.size());

		view("nf_np_fun_key_delete").performClick();
		assertEquals("703", typed());
		view("nf_np_fun_key_replace").performClick();
		assertEquals(0, last().getPlainLength());
		assertNull(last().getPlainData());

		view("nf_fun_key_np_pre").performClick();
		assertEquals(NFilter.PREFOCUS, last().getFocus());
		view("nf_fun_key_np_next").performClick();
		assertEquals(NFilter.NEXTFOCUS, last().getFocus());
		view("nf_fun_key_np_done").performClick();
		assertEquals(NFilter.DONEFOCUS, last().getFocus());
		// nFilterClose hides the pad with the visibility it is given and returns false here.
		assertFalse(nf.nFilterClose(View.GONE));
		assertEquals(View.GONE, nf.isNFilterViewVisibility());

		// With plain normal data enabled, each report also carries the digits in a second
		// encrypted field that decrypts to the same text.
		nf.setPlainNormalDataEnable(true);
		nf.onViewNFilter(NFilter.KEYPADNUM);
		type("nf_key_np", 10, "nf_np", "42");
		assertNotNull(last().getPlainNormalData());
		assertEquals("42", new String(NFilterUtills.getInstance().decrypt(last().getPlainNormalData())));
	}

	@Test
	public void marginHeightIsTakenFromAHugeMaxKeyPadHeight() {
		int[] heights = new int[2];
		// The pad is built twice, with margins of 0 and 100 px under a maximum height too large to
		// limit it, and the first key's height is recorded each time.
		for (int margin = 0; margin < 2; margin++) {
			activity.setContentView(R.layout.nf_num_view);
			NFilter nf = new NFilter(activity);
			nf.setPublicKey(SERVER_PUB);
			nf.setMaxKeyPadHeight(100000);
			nf.setMarginHeight(margin * 100);
			nf.onViewNFilter(NFilter.KEYPADNUM);
			heights[margin] = view("nf_key_np1").getLayoutParams().height;
		}
		// four key rows and the top bar share the height: 100 px of margin is 20 px less per row
		assertEquals(20, heights[0] - heights[1]);
	}

	@Test
	public void serialPadKeepsDigitsInOrderAroundTwoGaps() {
		open(R.layout.nf_num_serial_view, NFilter.KEYPADSERIALNUM, 6);
		StringBuilder order = new StringBuilder();
		int gaps = 0;
		// The serial pad has 12 slots for 10 digits; the two empty slots must be invisible and
		// disabled, and the other images read in slot order must give 1 to 9, then 0.
		for (int i = 1; i <= 12; i++) {
			ImageButton b = (ImageButton) view("nf_key_serial" + i);
			String name = activity.getResources().getResourceEntryName(shadowOf(b.getDrawable()).getCreatedFromResId());
			if (name.equals("nf_serial_num_empty")) {
				gaps++;
				assertTrue(b.getVisibility() == View.INVISIBLE && !b.isEnabled());
			} else {
				// Removing the nf_serial_num prefix leaves the digit, so nf_serial_num7 gives 7.
				order.append(name.substring("nf_serial_num".length()));
			}
		}
		assertEquals(2, gaps);
		assertEquals("1234567890", order.toString());

		type("nf_key_serial", 12, "nf_serial_num", "905");
		assertEquals("905", typed());
		assertFalse("905".equals(new String(NFilterUtills.getInstance().decrypt("1234567890", last().getPlainData()))));
		view("nf_fun_serial_delete").performClick();
		assertEquals("90", typed());
		view("nf_fun_bottom_serial_done").performClick();
		assertEquals(NFilter.DONEFOCUS, last().getFocus());
		view("nf_fun_key_serial_pre").performClick();
		assertEquals(NFilter.PREFOCUS, last().getFocus());
		view("nf_fun_key_serial_next").performClick();
		assertEquals(NFilter.NEXTFOCUS, last().getFocus());
		view("nf_fun_serial_replace").performClick();
		assertEquals(0, last().getPlainLength());
	}

	@Test
	public void customDisplaySizeTurnsToLandscape() {
		DisplaySizeManager ds = new DisplaySizeManager(activity, true, 800, 480); // height, width
		// init with landscape swaps the two sizes, so the 800 given as height comes back as the
		// width.
		ds.init("", Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(800, ds.getWidth());
		assertEquals(480, ds.getHeight());
	}

	@Test
	public void webViewUrlsOpenTheNamedPad() {
		activity.setContentView(R.layout.nf_num_view);
		// Both layouts are in the host so the URL calls can switch between them; showing one pad
		// hides the other's view.
		activity.addContentView(activity.getLayoutInflater().inflate(R.layout.nf_num_serial_view, null), new ViewGroup.LayoutParams(-1, -2));
		NFilter nf = new NFilter(activity);
		nf.setPublicKey(SERVER_PUB);
		WebView web = new WebView(activity);

		// Only the call command opens anything: the show URL returns false, while call URLs return
		// true even when nothing opens, as with no mode.
		assertFalse(nf.setOnViewNFilter(web, "nf://show?cmd=showkeypad&mode=num&len=4", 0));
		assertTrue(nf.setOnViewNFilter(web, "nf://call?cmd=showkeypad&mode=serialNum&name=serial&len=8", 0));
		assertEquals(View.VISIBLE, view("nf_num_serial_view").getVisibility());
		assertEquals(View.GONE, view("nf_num_view").getVisibility());
		assertTrue(nf.setOnViewNFilter(web, "nf://call?cmd=showkeypad&mode=num&name=pin&len=4", 0));
		assertEquals(View.VISIBLE, view("nf_num_view").getVisibility());
		assertTrue(nf.setOnViewNFilter(web, "nf://call?cmd=showkeypad&mode=num&name=pin", 0)); // no len: the default
		assertTrue(nf.setOnViewNFilter(web, "nf://call?cmd=showkeypad&name=pin&len=4", 0)); // no mode: nothing opens
		nf.onViewNFilter(100); // not a keypad constant: nothing opens

		// setOnNFilter starts a pad activity instead, with its last argument as the request code;
		// with no mode nothing is started.
		assertTrue(nf.setOnNFilter(web, "nf://call?cmd=showkeypad&name=pin&len=4", 6));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		nf.setCustomLogo("nf_logo,4,,,"); // empty OK and Cancel: the default buttons
		// %20 in the name is decoded to a space in the name extra; len and masking pass on as
		// strings, and the server key goes as bytes.
		assertTrue(nf.setOnNFilter(web, "nf://call?cmd=showkeypad&mode=serialNum&name=card%20no&len=8&masking=2", 5));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		Intent intent = started.intent;
		assertEquals(NFilterSerialNum.class.getName(), intent.getComponent().getClassName());
		assertEquals("card no", intent.getStringExtra("name"));
		assertEquals("8", intent.getStringExtra("len"));
		assertEquals("2", intent.getStringExtra("masking"));
		assertNotNull(intent.getByteArrayExtra("serverPublickKey"));
		Activity pad = Robolectric.buildActivity(NFilterSerialNum.class, intent).setup().get();
		assertEquals(R.drawable.nf_np_ok, shadowOf(((ImageButton) view(pad, "nf_serial_num_ok")).getDrawable()).getCreatedFromResId());
		assertTrue(nf.setOnNFilter(web, "nf://call?cmd=showkeypad&mode=num&name=pin&len=x", 7)); // non-numeric len: 18
		// Building the num pad from the intent with a non-numeric len checks that the pad still
		// starts.
		Robolectric.buildActivity(NFilterNum.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
	}
}
