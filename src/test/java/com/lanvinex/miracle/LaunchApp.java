package com.lanvinex.miracle;

import android.app.Activity;

import com.lanvinex.miracle.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test run): mvn test -Dtest=LaunchApp [-Dphone=... -Dpassword=...]
 * Starts the replacement server and the app from its launcher, follows the screens it opens as a
 * first-time user does (splash, guide, login, then registering the given phone, or a new one, and
 * the first-login recommendations), and for each prints its visible texts and saves a screenshot
 * in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void start() throws Exception {
		AppDriver.server();
		AppDriver.onScreen = LaunchApp::show;
		Activity login = AppDriver.firstLaunch();
		String phone = System.getProperty("phone", "139" + String.format("%08d", System.currentTimeMillis() % 100000000));
		AppDriver.registerToMain(login, phone, System.getProperty("password", "secret1"));
	}

	private static void show(Activity activity) {
		String name = activity.getClass().getSimpleName();
		try {
			System.out.println("== " + name + " -> " + AppDriver.screenshot(activity, name));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}
}
