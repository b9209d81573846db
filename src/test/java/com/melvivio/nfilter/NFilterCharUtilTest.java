/*
 * Drives the character keypad in two ways. In view mode, open lays out nf_char_view in the host
 * and has NFilter show the pad there, each change reaching the test through a listener that keeps
 * the latest NFilterTO in last. In activity mode, activityMode builds NFilterChar from the intent
 * NFilter asked the host to start, and the result intent is read. Keys are found by the image they
 * show, not by position, so key and type search the 42 key buttons for the shown one drawn with
 * the character's image. Each test checks the locally decrypted plain data and replays the enc
 * data with serverDecode, using the key pair made fresh in setUp.
 */
package com.melvivio.nfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvivio.NSafer;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterToolTipView;
import com.melvivio.nfilter.util.NFilterUtills;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import id.co.velvanix.otp.R;

@RunWith(RobolectricTestRunner.class)
public class NFilterCharUtilTest {
	private Activity host;
	/**
	 * Index 0 holds the public key, handed to each NFilter in Base64; index 1 holds the private
	 * key that serverDecode derives with.
	 */
	private byte[][] server;
	/**
	 * Every listener call overwrites this, so it holds the most recent report.
	 */
	private NFilterTO last;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		server = new NSafer().GenerateKeypair();
	}

	/**
	 * Each call makes a new NFilter, so options set for one open do not carry into the next.
	 */
	private NFilter keypad(Consumer<NFilter> setup) {
		NFilter nf = new NFilter(host);
		nf.setPublicKey(new NSafer().Base64Encode(server[0]));
		nf.setOnClickListener(to -> last = to);
		setup.accept(nf);
		return nf;
	}

	private void open(Consumer<NFilter> setup) {
		host.setContentView(R.layout.nf_char_view);
		keypad(setup).onViewNFilter(NFilter.KEYPADCHAR);
	}

	private View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** The shown key whose image is the character's, or null. */
	private ImageButton key(Activity a, char c) {
		// Char images are named nf_char_ plus the character's code, so 'a', code 97, gives
		// nf_char_97.
		int image = a.getResources().getIdentifier("nf_char_" + (int) c, "drawable", a.getPackageName());
		for (int i = 1; i <= 42; i++) {
			ImageButton b = (ImageButton) view(a, "nf_key_char" + i);
			// isShown skips keys hidden by the current shift or symbol page, so a null result
			// means the character is not on the page on screen.
			if (b.isShown() && shadowOf(b.getDrawable()).getCreatedFromResId() == image) return b;
		}
		return null;
	}

	private void type(Activity a, String text) {
		// A character with no shown key makes key return null and the click throw, which fails the
		// test.
		for (char c : text.toCharArray()) key(a, c).performClick();
	}

	private void press(String id) {
		view(host, id).performClick();
	}

	private String plain() {
		// Null plain data, as after a replace, reads as the empty string.
		return last.getPlainData() == null ? "" : new String(NFilterUtills.getInstance().decrypt(last.getPlainData()));
	}

	/** What the server reads: ECDH key from its private key, then each key's pad string replayed from the seed. */
	private String serverDecode(String enc) {
		NSafer s = new NSafer();
		// The first 124 characters are the client's Base64 public key; deriving with the server's
		// private key gives the shared key that decrypts the rest.
		s.DeriveKey(s.Base64Decode(enc.substring(0, 124)), server[1]);
		byte[] click = s.decrypt(s.Base64Decode(enc.substring(124)));
		NSafer seed = new NSafer();
		// The pad strings are seeded with the derived secure key, so the server draws the same
		// sequence the client drew when it padded each key press.
		seed.setSeed(s.getSecureKey());
		String typed = "";
		// Each pad string's first byte is the length of one key's chunk in the decrypted bytes and
		// its second byte is the real character's place in it; a pad of {5, 2} takes click[at + 2]
		// and moves at on by 5; & 0xff reads both bytes unsigned.
		for (int at = 0; at < click.length; ) {
			byte[] pad = seed.GenPadString(1, 10);
			typed += (char) click[at + (pad[1] & 0xff)];
			at += pad[0] & 0xff;
		}
		return typed;
	}

	@Test
	public void viewModeTypesLettersDigitsShiftedAndSymbolsUpToMaxLength() {
		// maxLength 6 caps the input, and PAD_OPTION_ALL keeps the switch to the symbol page
		// available.
		open(nf -> { nf.setMaxLength(6); nf.setPadOption(NFilter.PAD_OPTION_ALL); });
		// The pad's background does not take clicks unless setBackgroundClickable is set, as the
		// last test does.
		assertFalse(view(host, "nf_char_view").isClickable());
		type(host, "a1");
		press("nf_char_fun_key_shift");
		// After shift the lower-case keys are no longer shown, and after the switch below the
		// letters give way to symbols.
		assertNull(key(host, 'b'));
		type(host, "B");
		press("nf_char_fun_key_shift");
		type(host, "c");
		press("nf_char_fun_key_switch");
		assertNull(key(host, 'd'));
		type(host, "#");
		press("nf_char_fun_key_switch");
		// Delete removes the '#', leaving a1Bc; of xyz only x and y fit, because z would be the
		// seventh character at maxLength 6, which gives a1Bcxy.
		press("nf_char_fun_key_delete");
		type(host, "xyz");
		assertEquals(6, last.getPlainLength());
		assertEquals(NFilter.KEYPADCHAR, last.getKeyPadType());
		assertEquals("a1Bcxy", plain());
		// The plain data decrypts to the text through the one-argument decrypt, but not through
		// the two-argument call with the key given here.
		assertFalse("a1Bcxy".equals(new String(NFilterUtills.getInstance().decrypt("1234567890", last.getPlainData()))));
		assertEquals("a1Bcxy", serverDecode(last.getEncData()));
	}

	@Test
	public void shiftDoubleTapLocksCapsAndKeyModeAndPadOptionLimitTheKeys() {
		// PAD_OPTION_1 hides the symbol switch; with shift double-tap on, one shift gives a single
		// capital (A, then b), two shifts lock capitals (C, D) and a further shift unlocks.
		open(nf -> { nf.setShiftDoubleTap(true); nf.setPadOption(NFilter.PAD_OPTION_1); });
		assertEquals(View.GONE, view(host, "nf_char_fun_key_switch").getVisibility());
		press("nf_char_fun_key_shift");
		type(host, "Ab");
		press("nf_char_fun_key_shift");
		press("nf_char_fun_key_shift");
		type(host, "CD");
		press("nf_char_fun_key_shift");
		type(host, "e");
		assertEquals("AbCDe", plain());

		// ALPHA_UPPER shows only capital keys and disables shift.
		open(nf -> nf.setCharKeyMode(NFilter.ALPHA_UPPER));
		assertNull(key(host, 'q'));
		assertFalse(view(host, "nf_char_fun_key_shift").isEnabled());
		type(host, "Q");
		assertEquals("Q", plain());

		// PAD_OPTION_2 shows symbols and no letters.
		open(nf -> nf.setPadOption(NFilter.PAD_OPTION_2));
		assertNull(key(host, 'a'));
		type(host, "!~");
		assertEquals("!~", plain());
	}

	@Test
	public void functionBarReplaceLongDeleteTooltipAndBackgroundClose() {
		open(nf -> {});
		type(host, "ab");
		press("nf_fun_key_next");
		assertEquals(NFilter.NEXTFOCUS, last.getFocus());
		press("nf_fun_key_done");
		assertEquals(NFilter.DONEFOCUS, last.getFocus());

		// Replace empties the input, so cdef is typed from a length of zero.
		press("nf_char_fun_key_replace");
		assertEquals(0, last.getPlainLength());
		type(host, "cdef");
		assertEquals("cdef", serverDecode(last.getEncData()));

		// The looper is idled first, so the runOneTask calls below only run tasks posted by the
		// long click.
		shadowOf(Looper.getMainLooper()).idle();
		View delete = view(host, "nf_char_fun_key_delete");
		delete.performLongClick();
		// The first task deletes one character and posts the next delete with a delay, so the
		// looper is idle right after it; the second runOneTask runs that delayed delete, and
		// lifting the finger ends the repeat, so two deletes take cdef to cd.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // the next delete waits its delay
		shadowOf(Looper.getMainLooper()).runOneTask();
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cd", plain());

		NFilterToolTipView tip = (NFilterToolTipView) view(host, "nf_char_tooltip");
		ImageButton g = key(host, 'g');
		// Pressing a key down shows the tooltip with a bitmap, and a cancel event hides it again.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertNotNull(tip.getBitmap());
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(View.GONE, tip.getVisibility());

		// FUNCTIONBAR_TOGGLE removes the previous key and adds a toggle that hides and shows the
		// keys; with a clickable background set to close, a tap on the pad's background hides the
		// whole pad.
		open(nf -> { nf.setFunctionBar(NFilter.FUNCTIONBAR_TOGGLE); nf.setBackgroundClickable(true); nf.setBackgroundClickClose(true); });
		assertEquals(View.GONE, view(host, "nf_fun_key_pre").getVisibility());
		press("nf_fun_key_toggle");
		assertEquals(View.GONE, view(host, "nf_char_keys").getVisibility());
		press("nf_fun_key_toggle");
		assertEquals(View.VISIBLE, view(host, "nf_char_keys").getVisibility());
		press("nf_char_view");
		assertEquals(View.GONE, view(host, "nf_char_view").getVisibility());
	}

	private Activity activityMode() {
		// setCustomLogo's comma-separated fields put nf_np_ok on the OK button and leave the
		// cancel field empty, which keeps the default cancel image; the name pw comes back as the
		// NAME extra.
		keypad(nf -> { nf.setPadOption(NFilter.PAD_OPTION_ALL); nf.setCustomLogo("nf_logo,4,,nf_np_ok,"); }).onNFilter(new View(host), NFilter.KEYPADCHAR, "pw", 12, "desc", "title", 0, 7);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NFilterChar.class, intent).setup().get();
	}

	@Test
	public void activityModeReturnsTheTypedTextOnOkAndCancels() {
		Activity a = activityMode();
		assertEquals(R.drawable.nf_np_ok, shadowOf(((ImageButton) view(a, "nf_char_ok")).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.nf_char_btn_cancel, shadowOf(((ImageButton) view(a, "nf_char_cancel")).getDrawable()).getCreatedFromResId());
		type(a, "k9");
		// The edit text masks all but the last character, so k9 shows as *9.
		assertEquals("*9", ((EditText) view(a, "nf_char_editText")).getText().toString());
		view(a, "nf_char_ok").performClick();
		ShadowActivity result = shadowOf(a);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent data = result.getResultIntent();
		assertEquals("k9", new String(NFilterUtills.getInstance().decrypt(data.getStringExtra(NFilter.PLAINTXT))));
		assertEquals(2, data.getIntExtra(NFilter.PLAINTXTLENGTH, 0));
		assertEquals("k9", serverDecode(data.getStringExtra(NFilter.ENCDATA)));
		assertEquals("pw", data.getStringExtra(NFilter.NAME));

		a = activityMode();
		type(a, "x");
		view(a, "nf_char_cancel").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// A cancel after typing returns a result intent with no plain text.
		assertFalse(shadowOf(a).getResultIntent().hasExtra(NFilter.PLAINTXT));
	}
}
