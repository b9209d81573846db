/*
 * Runs the OTP app end to end under Robolectric: tests open screens from IntroActivity through
 * activation, PIN registration and login to the tab screen, which talk over HTTP to the OtpServer
 * started once for the class. The helpers build on each other: activate feeds register, register
 * and login feed tabsScreen, so later tests repeat the earlier steps. Failures and odd replies
 * come from through, which sends all traffic to a local gateway through the default ProxySelector
 * for the length of one callable. Asynchronous results are awaited with waitFor, which idles the
 * main looper while polling, and reset clears the OtpDataManager singleton and reinitialises
 * HttpService before each test.
 */
package id.co.velvanix.otp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import id.co.velvanix.otp.alg.OtpProvider;
import id.co.velvanix.otp.http.HttpService;
import id.co.velvanix.otp.tab.TabsFragment;
import id.co.velvanix.otp.util.OtpDataManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import standin.OtpServer;

/** The app's screens as a user drives them, against the stand-in OTP server (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppScreensTest.RealTabHost.class, AppScreensTest.RealTabSpec.class })
public class AppScreensTest {

	/** The framework's own TabHost, which lays its tab strip and content out, in place of Robolectric's list. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, an empty shadow that leaves the framework's own TabSpec code in use.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// A single server serves the whole class; a test may raise latestVersion, which restore puts
	// back after each test, and secrets holds each user's issued secret.
	private static OtpServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = OtpServer.start();
	}

	@Before
	public void reset() throws Exception {
		// The singleton's static instance field is cleared by reflection so that getInstance
		// builds a new manager for this test, which setContext then ties to the application.
		Field instance = OtpDataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		OtpDataManager.setContext(RuntimeEnvironment.getApplication());
		HttpService.getInstance().init();
	}

	@After
	public void restore() {
		OtpServer.latestVersion = 1;
	}

	// ---- helpers: waiting, dialogs, touches and the two keypads

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 20 s, idling the main looper each round so posted results
		// reach the views before the check.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		throw new AssertionError("timed out");
	}

	private static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is also an AlertDialog, so it is excluded; only a showing alert counts,
		// and otherwise null is returned.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits for the alert, checks its message and presses its button. */
	private static void answer(String message, int button) throws InterruptedException {
		waitFor(() -> alert() != null);
		AlertDialog a = alert();
		assertEquals(message, shadowOf(a).getMessage().toString());
		a.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(Activity a, int message) throws InterruptedException {
		answer(a.getString(message), DialogInterface.BUTTON_POSITIVE);
	}

	private static Intent next(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static void touch(View v) {
		// A down and an up at the same time and point make one tap; idling then runs what the tap
		// posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the shown key among prefix1..count whose image is the given drawable. */
	private static void press(Activity a, String prefix, int count, String drawable) {
		int image = a.getResources().getIdentifier(drawable, "drawable", a.getPackageName());
		for (int i = 1; i <= count; i++) {
			ImageButton b = (ImageButton) view(a, prefix + i);
			// isShown skips keys on a hidden page, and an image with no shown key throws instead
			// of quietly typing less.
			if (b.isShown() && b.getDrawable() != null && shadowOf(b.getDrawable()).getCreatedFromResId() == image) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no key " + drawable);
	}

	/** Touches the field and types on the char keypad (lower-case letters and digits). */
	private static void typeChar(Activity a, int field, String text) {
		touch(a.findViewById(field));
		// Images are nf_char_ plus the character's code, so 'a' gives nf_char_97.
		for (char c : text.toCharArray()) press(a, "nf_key_char", 42, "nf_char_" + (int) c);
	}

	private static void typeNum(Activity a, int field, String digits) {
		touch(a.findViewById(field));
		for (char c : digits.toCharArray()) press(a, "nf_key_np", 10, "nf_np" + c);
	}

	private static void text(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/** Runs with every request going through a gateway that answers 503 (server unavailable). */
	private static <T> T serverDown(Callable<T> run) throws Exception {
		// A length of -1 tells HttpServer that the 503 reply has no body.
		return through(ex -> { ex.sendResponseHeaders(503, -1); ex.close(); }, run);
	}

	/** A gateway's answer: this JSON. */
	private static HttpHandler reply(String json) {
		return ex -> {
			byte[] body = json.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		};
	}

	/** A gateway's time-sync answer, held until the latch opens (at most 20 s). */
	private static HttpHandler timeAfter(CountDownLatch open) {
		return ex -> {
			try {
				// The reply is held on the latch so the test can change the screen's state while
				// the request is pending; after 20 s it answers anyway.
				open.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// The time field is the gateway's clock in milliseconds, sent as a string.
			reply("{\"result\":\"success\",\"time\":\"" + System.currentTimeMillis() + "\"}").handle(ex);
		};
	}

	/** Runs with every request going through a gateway that answers as given. */
	private static <T> T through(HttpHandler answer, Callable<T> run) throws Exception {
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", answer);
		gateway.start();
		ProxySelector saved = ProxySelector.getDefault();
		// Every URI is sent to the gateway as an HTTP proxy, so the gateway answers every request;
		// the saved selector is restored and the gateway stopped even when the callable throws.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, gateway.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			return run.call();
		} finally {
			ProxySelector.setDefault(saved);
			gateway.stop(0);
		}
	}

	// ---- the flow's steps, each through its screen

	private static ActivationActivity activationScreen() throws InterruptedException {
		ActivationActivity a = open(ActivationActivity.class, null);
		// The activation screen shows a progress dialog during its handshake; input waits until
		// that dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the handshake's progress dialog
		return a;
	}

	/** Activates user01 and returns the PIN registration screen's intent. */
	private static Intent activate() throws InterruptedException {
		ActivationActivity a = activationScreen();
		// The ID and card number are set directly, while the password and card PIN go through the
		// char and num keypads; user01 with secret1 is the pair the server accepts.
		text(a, R.id.idnum, "user01");
		typeChar(a, R.id.passwd, "secret1");
		text(a, R.id.card_num, "1234567812345678");
		typeNum(a, R.id.card_pincode, "123456");
		a.findViewById(R.id.btnOk).performClick();
		return next(a);
	}

	private static void register(String pin) throws InterruptedException {
		PinCodeRegisterActivity r = open(PinCodeRegisterActivity.class, activate());
		typeChar(r, R.id.pinCode, pin);
		typeChar(r, R.id.pinCode2, pin);
		r.findViewById(R.id.btnOk).performClick();
		ok(r, R.string.popmsg_ok_regist);
		// After registration the app goes back to IntroActivity.
		assertEquals(IntroActivity.class.getName(), next(r).getComponent().getClassName());
	}

	/** Types the PIN on the login screen and presses OK. */
	private static LoginActivity login(String pin) {
		LoginActivity l = open(LoginActivity.class, null);
		typeChar(l, R.id.pinCode, pin);
		l.findViewById(R.id.btnOk).performClick();
		return l;
	}

	private static ActivityController<NotpTabActivity> tabsScreen() throws InterruptedException {
		register("abc123");
		// With a token and a PIN registered, logging in with the same PIN starts the tab screen.
		Intent tabs = next(login("abc123"));
		assertEquals(NotpTabActivity.class.getName(), tabs.getComponent().getClassName());
		// The controller is returned so tests can pause, restart or recreate the screen.
		ActivityController<NotpTabActivity> t = Robolectric.buildActivity(NotpTabActivity.class, tabs).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	private static TabHost tabHost(ActivityController<NotpTabActivity> screen) {
		return (TabHost) screen.get().findViewById(android.R.id.tabhost);
	}

	private static TabHost tabs() throws InterruptedException {
		return tabHost(tabsScreen());
	}

	/** Taps the tab strip's indicator and returns the tab's content. */
	private static View tap(TabHost host, int tab) {
		// Tapping the indicator goes through the tab strip that the framework's TabHost lays out,
		// instead of selecting the tab directly.
		touch(host.getTabWidget().getChildTabViewAt(tab));
		return host.getCurrentView();
	}

	/**
	 * Lays the window out on a 480x800 phone and checks that the view is given room there (its
	 * measured height: a WebView's frame is set by its provider, which does not run here).
	 */
	private static void assertLaidOut(View v) {
		View window = v.getRootView();
		window.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		assertTrue(v.isShown() && v.getMeasuredHeight() > 0);
	}

	/** The server's check: its secret at its own clock (plus offset), one 30 s step either side. */
	private static void assertShowsServerOtp(View otp, long offset) {
		String shown = "";
		// The digits come from six TextViews whose IDs follow on from notNum1.
		for (int i = 0; i < 6; i++) shown += ((TextView) otp.findViewById(R.id.notNum1 + i)).getText();
		List<String> valid = new ArrayList<>();
		// The code shown must match one of three codes, at 30 s steps around the current time plus
		// offset, so a step boundary between display and check does not fail; offset is the clock
		// correction in milliseconds.
		for (int step = -1; step <= 1; step++) {
			valid.add(OtpProvider.generateOTP(server.secrets.get("user01"), System.currentTimeMillis() + offset + step * 30000L, 6, 0, 30, false));
		}
		assertTrue(shown + " not in " + valid, shown.length() == 6 && valid.contains(shown));
	}

	// ---- 1. start-up

	@Test
	public void startUpOpensActivationWithoutTokenAndLoginWithOne() throws InterruptedException {
		// With no token the intro moves on to activation; once a token is stored it moves on to
		// login.
		assertEquals(ActivationActivity.class.getName(), next(open(IntroActivity.class, null)).getComponent().getClassName());
		OtpDataManager.getInstance().setToken(null, "c2VjcmV0");
		assertEquals(LoginActivity.class.getName(), next(open(IntroActivity.class, null)).getComponent().getClassName());
	}

	@Test
	public void updateOfferDownloadsAndOpensInstallerOrGoesOn() throws Exception {
		// A newer version on the server makes the intro offer an update; accepting downloads the
		// APK to the download folder and opens the installer on it, and its bytes must equal the
		// served file's.
		OtpServer.latestVersion = 2;
		// Deleting the file first stops a copy from an earlier run passing the byte check.
		new File("/sdcard/download/NOTP.APK").delete();
		IntroActivity intro = open(IntroActivity.class, null);
		ok(intro, R.string.popmsg_update);
		Intent install = next(intro);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("/sdcard/download/NOTP.APK", apk.getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/NOTP.APK").toPath()), Files.readAllBytes(apk.toPath()));

		IntroActivity later = open(IntroActivity.class, null);
		// Declining the offer carries on to activation.
		answer(later.getString(R.string.popmsg_update), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ActivationActivity.class.getName(), next(later).getComponent().getClassName());
	}

	@Test
	public void serverErrorShowsItsMessageAndOkCloses() throws Exception {
		// With every request answered 503, the intro shows the server error, and OK finishes it
		// without starting another screen.
		IntroActivity intro = serverDown(() -> {
			IntroActivity i = open(IntroActivity.class, null);
			ok(i, R.string.ERROR_SERVER_EXCEPTION);
			return i;
		});
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	// ---- 2. activation

	@Test
	public void activationAsksForEachEmptyFieldThenServerRefusesUnknownIdAndWrongPasswordThenIssuesToken() throws Exception {
		ActivationActivity a = activationScreen();
		View okButton = a.findViewById(R.id.btnOk);
		// Each press of OK stops at the first field that is missing or wrong, in order ID,
		// password, card number, card PIN; a five-digit card PIN is refused as wrong.
		okButton.performClick();
		ok(a, R.string.popmsg_err_id);
		text(a, R.id.idnum, "nobody");
		okButton.performClick();
		ok(a, R.string.popmsg_err_passwd);
		typeChar(a, R.id.passwd, "secret1");
		okButton.performClick();
		ok(a, R.string.popmsg_err_cardnum);
		text(a, R.id.card_num, "1234567812345678");
		typeNum(a, R.id.card_pincode, "12345");
		okButton.performClick();
		ok(a, R.string.popmsg_err_cardpin);
		typeNum(a, R.id.card_pincode, "123456");
		okButton.performClick();
		ok(a, R.string.ERROR_NOT_FOUND_USER);
		// a refusal without a token field gives the server's reason too
		typeChar(a, R.id.passwd, "secret1");
		through(reply("{\"result\":\"error\",\"resultCode\":4}"), () -> {
			okButton.performClick();
			ok(a, R.string.ERROR_NOT_FOUND_USER);
			return null;
		});
		typeChar(a, R.id.passwd, "secret1");
		serverDown(() -> { // no reply at all: an error, not a silent success
			okButton.performClick();
			ok(a, R.string.ERROR_SERVER_EXCEPTION);
			return null;
		});
		text(a, R.id.idnum, "user01");
		typeChar(a, R.id.passwd, "secret2");
		okButton.performClick();
		ok(a, R.string.ERROR_FAIL_AUTH_PASSWD);

		Intent register = activate();
		assertEquals(PinCodeRegisterActivity.class.getName(), register.getComponent().getClassName());
		// The token the server issues reaches the registration screen as the TOKEN extra.
		assertTrue(register.getStringExtra("TOKEN").length() > 0);
	}

	@Test
	public void cookiesGoBackAsNameValuePairs() throws Exception {
		List<String> sent = new ArrayList<>();
		// The gateway records each request's Cookie header and sets two cookies with different
		// paths on every reply.
		through(ex -> {
			sent.add(ex.getRequestHeaders().getFirst("Cookie"));
			ex.getResponseHeaders().add("Set-Cookie", "a=1; Path=/notp");
			ex.getResponseHeaders().add("Set-Cookie", "b=2; Path=/notp/auth");
			reply("{}").handle(ex);
		}, () -> {
			HttpService.getInstance().postHttpJSON(OtpDataManager.getInstance().getHandshakeUrl(), new ArrayList<>());
			return HttpService.getInstance().postHttpJSON(OtpDataManager.getInstance().getAuthActivationUrl(), new ArrayList<>());
		});
		// The first request sends no cookie; the second returns both as bare name=value pairs
		// joined by "; ", in any order.
		assertNull(sent.get(0));
		assertEquals(new HashSet<>(Arrays.asList("a=1", "b=2")), new HashSet<>(Arrays.asList(sent.get(1).split("; "))));
	}

	// ---- 3. PIN registration

	@Test
	public void pinRegistrationChecksInOrderThenRegisters() throws InterruptedException {
		PinCodeRegisterActivity r = open(PinCodeRegisterActivity.class, activate());
		View okButton = r.findViewById(R.id.btnOk);
		// Each row holds the PIN, its repeat and the name of the expected message string: missing
		// PIN, missing repeat, mismatch, letters only, digits only, then lengths 5 and 13, both
		// refused, while the 12-character PIN below is accepted.
		String[][] cases = { { "", "", "popmsg_err_pincode" }, { "abc123", "", "popmsg_err_pincode_re" },
				{ "abc123", "abc124", "popmsg_err_pin_notequal_re" }, { "abcdefg", "abcdefg", "popmsg_err_num_alpa" },
				{ "1234567", "1234567", "popmsg_err_num_alpa" }, { "abc12", "abc12", "popmsg_err_pin_len" },
				{ "abcdefg123456", "abcdefg123456", "popmsg_err_pin_len" } };
		for (String[] c : cases) {
			if (!c[0].isEmpty()) typeChar(r, R.id.pinCode, c[0]);
			if (!c[1].isEmpty()) typeChar(r, R.id.pinCode2, c[1]);
			okButton.performClick();
			ok(r, r.getResources().getIdentifier(c[2], "string", r.getPackageName()));
		}
		typeChar(r, R.id.pinCode, "abcdef123456");
		typeChar(r, R.id.pinCode2, "abcdef123456");
		okButton.performClick();
		ok(r, R.string.popmsg_ok_regist);
		assertEquals(IntroActivity.class.getName(), next(r).getComponent().getClassName());
		// Once a PIN is registered, a new intro goes straight to login.
		assertEquals(LoginActivity.class.getName(), next(open(IntroActivity.class, null)).getComponent().getClassName());
	}

	@Test
	public void tokenStoredWhenStorageCannotBeWritten() throws Exception {
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		assertTrue(prefs.createNewFile()); // a file where the preferences' folder belongs
		// setToken runs on a daemon thread joined for 5 s, so a hang fails the assertion instead
		// of the whole run; the token must read back even though the preferences folder is
		// blocked.
		Thread store = new Thread(() -> OtpDataManager.getInstance().setToken(null, "c2VjcmV0"));
		store.setDaemon(true);
		store.start();
		store.join(5000);
		assertFalse(store.isAlive());
		assertArrayEquals("secret".getBytes(), OtpDataManager.getInstance().getToken(null));
	}

	// ---- 4. login, 5. OTP tab

	@Test
	public void loginWithRightPinShowsTotpOfIssuedSecret() throws InterruptedException {
		TabHost host = tabs();
		assertEquals("OTP", host.getCurrentTabTag());
		View otp = host.getCurrentView();
		assertLaidOut(otp.findViewById(R.id.notNum1));
		assertShowsServerOtp(otp, 0);
		// the phone's clock corrected 10 steps ahead: the next tick shows the new step's OTP
		OtpDataManager.getInstance().setTimeCorrectionSeconds(OtpDataManager.getInstance().getTimeCorrectionSeconds() + 300);
		// Idling for 3 s lets the OTP view's periodic update pick up the new correction.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertShowsServerOtp(otp, 300000);

		otp.findViewById(R.id.btnQuit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The quit dialog is a DialogFragment found by the tag alert in TabsFragment's manager.
		DialogFragment quit = (DialogFragment) TabsFragment.getManager().findFragmentByTag("alert");
		assertEquals(otp.getContext().getString(R.string.msg_quit), shadowOf((AlertDialog) quit.getDialog()).getMessage().toString());
	}

	@Test
	public void rotationStopsTheOldViewsCountdown() throws InterruptedException {
		ActivityController<NotpTabActivity> screen = tabsScreen();
		View old = tabHost(screen).getCurrentView();
		// recreate builds new views; after the 300 s correction only the new view shows the
		// shifted code, while the old view keeps the uncorrected one, which shows its countdown no
		// longer updates it.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		View otp = tabHost(screen).getCurrentView();
		OtpDataManager.getInstance().setTimeCorrectionSeconds(OtpDataManager.getInstance().getTimeCorrectionSeconds() + 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertShowsServerOtp(otp, 300000);
		assertShowsServerOtp(old, 0);
	}

	@Test
	public void wrongPinCountsAndFifthResetsToken() throws InterruptedException {
		register("abc123");
		// Four wrong PINs each show the mismatch message with the running count and stay on login;
		// the fifth shows the reset message, finishes the screen, removes the token and sets the
		// count back to 0.
		for (int count = 1; count < 5; count++) {
			LoginActivity l = login("abc999");
			answer(l.getString(R.string.popmsg_err_pin_notequal) + "\nError Count: " + count, DialogInterface.BUTTON_POSITIVE);
			assertNull(shadowOf(l).getNextStartedActivity());
		}
		LoginActivity l = login("abc999");
		ok(l, R.string.msg_otp_init);
		assertTrue(l.isFinishing());
		assertNull(OtpDataManager.getInstance().getToken(null));
		assertEquals(0, OtpDataManager.getInstance().getFailCount());
	}

	// ---- 6. time-sync tab, 7. help tab

	@Test
	public void timeSyncTabReportsSuccessAndFailure() throws Exception {
		TabHost host = tabs();
		View sync = tap(host, 1);
		assertEquals("TimeSync", host.getCurrentTabTag());
		assertLaidOut(sync.findViewById(R.id.btnSync));
		TextView result = sync.findViewById(R.id.resultView), message = sync.findViewById(R.id.messageView);
		sync.findViewById(R.id.btnSync).performClick();
		// The sync result appears after the request completes, so waitFor returns once the result
		// text is filled.
		waitFor(() -> result.length() > 0);
		assertEquals("Success!", result.getText().toString());
		assertEquals(sync.getContext().getString(R.string.msg_ok_timesync), message.getText().toString());

		serverDown(() -> {
			sync.findViewById(R.id.btnSync).performClick();
			waitFor(() -> result.length() > 0);
			return null;
		});
		assertEquals("Fail!", result.getText().toString());
		assertEquals(sync.getContext().getString(R.string.msg_error_timesync), message.getText().toString());
	}

	@Test
	public void timeSyncResultAfterLeavingOrTurningKeepsTheScreen() throws Exception {
		ActivityController<NotpTabActivity> screen = tabsScreen();
		View sync = tap(tabHost(screen), 1);
		TextView result = sync.findViewById(R.id.resultView);
		CountDownLatch left = new CountDownLatch(1);
		through(timeAfter(left), () -> {
			// the user leaves the app while the sync runs, then its result comes
			sync.findViewById(R.id.btnSync).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The screen is stopped and its state saved before the latch lets the reply through,
			// so the result arrives while the screen is in the background.
			screen.pause().stop().saveInstanceState(new Bundle());
			left.countDown();
			waitFor(() -> result.length() > 0);
			return null;
		});
		screen.restart().resume();
		// After the restart the result is shown and no progress dialog is still showing.
		assertEquals("Success!", result.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		CountDownLatch turned = new CountDownLatch(1);
		through(timeAfter(turned), () -> {
			// the phone is turned while the sync runs, then its result comes
			sync.findViewById(R.id.btnSync).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The screen is recreated while the reply is held; afterwards no dialog may still be
			// showing, and a sync started from the recreated tab must still succeed.
			screen.recreate();
			turned.countDown();
			waitFor(() -> result.length() > 0);
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View again = tap(tabHost(screen), 1);
		TextView shown = again.findViewById(R.id.resultView);
		again.findViewById(R.id.btnSync).performClick();
		waitFor(() -> shown.length() > 0);
		assertEquals("Success!", shown.getText().toString());
	}

	@Test
	public void helpTabLoadsBundledPage() throws Exception {
		TabHost host = tabs();
		WebView page = tap(host, 2).findViewById(R.id.infoViewer);
		assertEquals("HELP", host.getCurrentTabTag());
		assertLaidOut(page);
		// The help page is the bundled index page from assets; opening the asset throws if the
		// file is missing.
		assertEquals("file:///android_asset/html/index.html", shadowOf(page).getLastLoadedUrl());
		page.getContext().getAssets().open("html/index.html").close();
	}
}
