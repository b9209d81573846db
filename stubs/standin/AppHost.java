/*
 * Starts the app as its launcher would, under Robolectric (the app's host here), against the
 * stand-in OTP server: IntroActivity runs its version check, then the screen it opens is started
 * and named. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import id.co.velvanix.otp.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		OtpServer.start();
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		System.out.println("Started " + intro.getLocalClassName() + " against " + System.getProperty("notp.server.url"));
		Intent next = null;
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(intro).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("IntroActivity opened no screen");
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("IntroActivity opened " + screen.getLocalClassName() + ", title \"" + screen.getTitle() + "\"");
	}
}
