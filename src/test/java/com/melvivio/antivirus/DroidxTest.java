/*
 * Runs DroidxManager and DroidxRooting against Robolectric's shadow package and activity managers:
 * no root path on the test machine, rooting answers by whether the antivirus package is installed
 * and its service running, autostart sends a start intent, and update installs the bundled APK
 * copy only when the installed version is older.
 */
package com.melvivio.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DroidxTest.ImplicitServiceContext.class)
public class DroidxTest {
	/** DroidxManager starts its service by action; the platform allows that below target SDK 21, Robolectric never. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ImplicitServiceContext extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// Older targets skip validation, so the action-only start intent is recorded rather
			// than rejected.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/**
	 * The package both classes look up; the fake install and the running service use it.
	 */
	private static final String PKG = "com.android.droid.x.service";
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
	}

	/**
	 * Registers a fake package of that name with the given version code.
	 */
	private void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void noRootingPathOnThisMachine() {
		DroidxManager manager = new DroidxManager(activity);
		assertFalse(manager.isRooting());
		assertEquals(0, manager.getStatusCode());
	}

	@Test
	public void rootingDependsOnTheAntivirusPackageAndService() {
		DroidxRooting rooting = new DroidxRooting(activity);
		// Without the package, even autostart gives false, the activity's droidx extra is set
		// false, and no service starts.
		assertFalse(rooting.rooting(true)); // absent
		assertFalse(activity.getIntent().getBooleanExtra("droidx", true));
		assertNull(shadowOf(activity).getNextStartedService());

		install(1);
		assertFalse(rooting.rooting(false)); // present, not running
		assertNull(shadowOf(activity).getNextStartedService());
		// Present but not running: false without autostart; with it, true, the extra becomes true,
		// and one start intent goes out with action extra 2.
		assertTrue(rooting.rooting(true)); // autostart asks the service to start
		assertTrue(activity.getIntent().getBooleanExtra("droidx", false));
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals("com.droid.x.service.start", start.getAction());
		assertEquals(2, start.getIntExtra("action", 0));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(PKG, PKG + ".DroidXAntivirus");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		// Once the service's component is listed as running, rooting is true with no new start
		// intent.
		assertTrue(rooting.rooting(false)); // running
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void updateInstallsTheBundledCopyOnlyWhenNewer() throws Exception {
		DroidxManager manager = new DroidxManager(activity);
		install(1);
		assertEquals(1, manager.getCurrentVersion());
		// The bundled copy reports version 1 here, so an equal installed version makes update
		// start nothing.
		assertEquals(1, manager.getInstallVersion());
		manager.update();
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getPackageManager()).deletePackage(PKG);
		// A removed package reads as version 0, so update copies the asset into the files
		// directory and opens it with a package-archive VIEW intent.
		assertEquals(0, manager.getCurrentVersion());
		manager.update();
		Intent install = shadowOf(activity).getNextStartedActivity();
		File copy = new File(activity.getFilesDir(), "DroidXAntivirus.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(copy), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream asset = activity.getAssets().open("DroidXAntivirus.apk")) {
			// The copy must match the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
	}
}
