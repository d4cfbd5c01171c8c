/*
 * Checks how the app turns a push message into a notification and what a tap on it opens. Each
 * test signs up, runs the first launch, delivers a push through the push manager and reads
 * notification id 1 from the shadow notification manager. Its custom JSON decides two things:
 * nMsgType sets a mark in the app's preferences, and conUrl becomes a link only when message
 * fields are present. A tap rebuilds MainActivity from the notification's saved intent, as the
 * system would, and the test then follows any screen it starts.
 */
package com.lanvinex.miracle.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.main.MomentFragment;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job G5: a push becomes a notification whose link opens its screen. */
public class PushJobsTest extends ServerTest {

	/**
	 * Every test reads notification id 1, so each expects its single push to be posted under that
	 * id.
	 */
	private Notification push(String title, String content, String custom) {
		// The delivery is the condition itself, so waitFor repeats it until deliverMessage reports
		// true.
		AppDriver.waitFor(() -> XGPushManager.deliverMessage(context, title, content, custom), 10000);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitFor(() -> shadowOf(nm).getNotification(1) != null, 10000);
		return shadowOf(nm).getNotification(1);
	}

	/** A tap on the notification: the activity its intent names, started with that intent. */
	private static Activity tap(Notification n) {
		// getSavedIntent is the intent the notification's pending intent wraps; the tap only
		// accepts one aimed at MainActivity.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void commentPushBecomesANotificationThatOpensTheMoment() throws Exception {
		signUp("13900002751", "secret1");
		ok("News.addNews", form("nType", 0, "strContent", "My first moment"));
		AppDriver.firstLaunch();
		// Waits until the launched app has registered a device row for user 1, so the push has a
		// device to reach.
		AppDriver.waitFor(() -> server.table("devices").count(d -> d.getIntValue("nUserID") == 1) == 1, 10000);

		Notification n = push("Carl", "Carl commented on your moment",
				"{\"nMsgid\":5,\"nMsgTime\":1,\"nMsgType\":4,\"conUrl\":\"url://client.zun1/momentDetail?=1&type=0\"}");
		assertEquals("Carl", shadowOf(n).getContentTitle().toString());
		assertEquals("Carl commented on your moment", shadowOf(n).getContentText().toString());
		// nMsgType 4 from the custom JSON is stored under the favourite mark as the string "4".
		assertEquals("4", MiraclePrefs.getString(context, R.string.notify_favourite));

		Activity main = tap(n);
		Activity moment = AppDriver.follow(main, 10000);
		// The moment screen is a SubActivity-style screen that receives FragmentID 1.
		assertEquals(1, moment.getIntent().getIntExtra("FragmentID", 0));
		AppDriver.waitFor(() -> AppDriver.texts(moment.getWindow().getDecorView()).contains("My first moment"), 10000);
	}

	/** A community notice carries no link: it still marks the message centre's community row. */
	@Test
	public void pushWithoutLinkStillMarksItsRow() throws Exception {
		signUp("13900002753", "secret1");
		AppDriver.firstLaunch();
		Notification n = push("Club", "You joined Lake City Hiking Club", "{\"nMsgid\":7,\"nMsgTime\":1,\"nMsgType\":6}");
		// With no conUrl in the custom JSON, the tap intent carries no msg_url extra.
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("msg_url"));
		assertEquals("6", MiraclePrefs.getString(context, R.string.notify_community));
	}

	/** A tap on a push without a link opens the app at its home tab. */
	@Test
	public void tapOnAPushWithoutLinkShowsTheHomeTab() throws Exception {
		signUp("13900002754", "secret1");
		AppDriver.firstLaunch();
		Activity main = tap(push("Club", "You joined Lake City Hiking Club", "{\"nMsgid\":8,\"nMsgTime\":1,\"nMsgType\":6}"));
		assertTrue(((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MomentFragment && f.isVisible()));
	}

	@Test
	public void pushWithoutMessageFieldsShowsNoLinkAndMarksNothing() throws Exception {
		signUp("13900002752", "secret1");
		AppDriver.firstLaunch();
		// conUrl is present here, but without nMsgid, nMsgTime and nMsgType no link is attached.
		Notification n = push("Hello", "Just saying hello", "{\"conUrl\":\"url://client.zun1/momentDetail?=1&type=0\"}");
		assertEquals("Just saying hello", shadowOf(n).getContentText().toString());
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("msg_url"));
		// No nMsgType means no mark, so notify_qxm reads as the empty string.
		assertEquals("", MiraclePrefs.getString(context, R.string.notify_qxm));

		Activity main = tap(n);
		// One second on the main looper gives any delayed start a chance to show before the test
		// asserts that none happened.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
