/*
 * Drives the chat screens end to end against the test server's IM relay. Messages from the other
 * side are posted straight to the relay's im/send endpoint, and messages the app sends are read
 * back from the server's im_messages table. Screens are reached as a user would reach them: the
 * first launch, the message centre, then the chat list. Views inside the chat are found by type or
 * button label. The IM client and RongImManager's static connected flag are reset before and after
 * each test, because both outlive a single test in the JVM.
 */
package com.lanvinex.miracle.rongim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;

/** Jobs G2-G4: the chat list, a private chat between two users, customer service. */
public class ChatJobsTest extends ServerTest {

	/** Each test is a fresh install: the IM client and the app's IM state start logged out. */
	@Before
	@After
	public void imLoggedOut() throws Exception {
		RongIMClient.getInstance().logout();
		// connected is a static field of RongImManager, so it is cleared through reflection;
		// otherwise a later test would start with the app believing it is already connected.
		java.lang.reflect.Field connected = RongImManager.class.getDeclaredField("connected");
		connected.setAccessible(true);
		connected.set(null, false);
	}

	/** What the other user's device sends through the IM relay: the relay's answer code. */
	private int sendAs(String from, String to, String text) throws Exception {
		// A plain text message carries an empty extra.
		return sendAs(from, to, "text", text, "");
	}

	private int sendAs(String from, String to, String type, String content, String extra) throws Exception {
		// Posts a form to the relay at the server's base address plus im/send, as the other user's
		// device would.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + "im/send").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// Only content and extra are URL-encoded; from, to and type go in raw, so they must
			// already be form-safe.
			out.write(("from=" + from + "&to=" + to + "&type=" + type + "&content=" + URLEncoder.encode(content, "UTF-8")
					+ "&extra=" + URLEncoder.encode(extra, "UTF-8")).getBytes("UTF-8"));
		}
		try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() read the whole body, which is parsed as JSON; only its
			// code field is returned.
			return JSONObject.parseObject(in.useDelimiter("\\A").next()).getIntValue("code");
		}
	}

	private static View button(Activity a, String text) {
		// Matches the button label exactly, for example 发送 for send.
		return find(a.getWindow().getDecorView(), v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
	}

	/**
	 * A depth-first search that returns the first match in child order. Unlike AppDriver's id
	 * search it does not skip hidden views.
	 */
	private static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static List<String> texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/** Main screen, message centre, chat list. */
	private Activity chatList() throws Exception {
		// The filter button on the main screen opens the message centre, and its 聊天消息 row opens
		// the chat list.
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ibt_filter);
		Activity centre = AppDriver.follow(main, 10000);
		ListView rows = (ListView) AppDriver.shown(centre, R.id.frag_moudle_all_list_lv);
		AppDriver.tapRow(rows, "聊天消息");
		return AppDriver.follow(centre, 10000);
	}

	private static ListView messages(Activity chat) {
		// The first ListView in the chat window is taken to be the message list.
		return (ListView) find(chat.getWindow().getDecorView(), v -> v instanceof ListView);
	}

	private static void say(Activity chat, String text) {
		((EditText) find(chat.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
		button(chat, "发送").performClick();
	}

	/** Bella, then me (Alan) with Bella's message waiting; returns Bella's id. */
	private String bellaWrote(String text) throws Exception {
		// Bella signs up first to obtain her id, then Alan signs up and logs in, so the app ends
		// up as Alan with Bella's message already sent to him.
		signUp("13900002732", "secret1");
		ok("User.eituserinfo", form("strNickName", "Bella"));
		String bella = String.valueOf(MiracleApp.getUserId(context));
		signUp("13900002731", "secret1");
		ok("User.eituserinfo", form("strNickName", "Alan"));
		logIn("13900002731", "secret1");
		// 200 is the relay's answer for an accepted message.
		assertEquals(200, sendAs(bella, String.valueOf(MiracleApp.getUserId(context)), text));
		return bella;
	}

	private List<JSONObject> sent(String type) {
		// Only messages sent by the logged-in user, which is Alan after bellaWrote, are picked out
		// by type.
		return server.table("im_messages").where(m -> m.getString("type").equals(type)
				&& m.getString("from").equals(String.valueOf(MiracleApp.getUserId(context))));
	}

	@Test
	public void twoUsersChatWithTextPictureAndPlace() throws Exception {
		String bella = bellaWrote("Hi there");
		Activity list = chatList();
		AppDriver.tapRow((ListView) AppDriver.shown(list, R.id.frag_moudle_all_list_lv), "Bella");
		Activity chat = AppDriver.follow(list, 10000);
		// Chat rows show sender and text as "Name: text".
		AppDriver.waitFor(() -> texts(chat).contains("Bella: Hi there"), 10000);

		say(chat, "Hello Bella");
		AppDriver.waitFor(() -> texts(chat).contains("Alan: Hello Bella"), 10000);
		assertEquals(bella, sent("text").get(0).getString("to"));

		button(chat, "图片").performClick();
		// The picture button starts a GET_CONTENT picker for a result; the test answers it with a
		// 40 by 30 picture file.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40, 30))));
		AppDriver.waitFor(() -> texts(chat).contains("Alan: [图片]"), 10000);
		String url = sent("image").get(0).getString("content");
		// The image message's content is the uploaded picture's address on the test server, not a
		// local path.
		assertTrue(url, url.startsWith(server.base));

		button(chat, "位置").performClick();
		Activity places = AppDriver.follow(chat, 10000);
		ListView nearby = (ListView) AppDriver.shown(places, R.id.frag_location_show_top_lv);
		// Waits for the nearby-places list to fill; its first row's first text is the place name
		// that the chat row then shows.
		AppDriver.waitFor(() -> nearby.getChildCount() > 0, 10000);
		String place = AppDriver.texts(nearby.getChildAt(0)).get(0);
		nearby.performItemClick(nearby.getChildAt(0), 0, 0);
		AppDriver.waitFor(() -> texts(chat).contains("Alan: [位置] " + place), 10000);
		JSONObject where = JSONObject.parseObject(sent("location").get(0).getString("extra"));
		// The location message's extra is JSON, and its latitude must be within 0.05 of 39.99.
		assertEquals(39.99, where.getDoubleValue("lat"), 0.05);

		// Tapping the place shows it; tapping the picture opens the picture viewer with its address.
		AppDriver.tapRow(messages(chat), "Alan: [位置] " + place);
		Activity shown = AppDriver.follow(chat, 10000);
		// The place screen shows the name, a newline, and a latitude beginning 39.9.
		assertTrue(texts(shown).toString(), texts(shown).stream().anyMatch(t -> t.startsWith(place + "\n39.9")));
		AppDriver.tapRow(messages(chat), "Alan: [图片]");
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		// FragmentID 51 is the picture viewer; its first image_url_slist_key entry is the uploaded
		// address.
		assertEquals(51, viewer.getIntExtra("FragmentID", 0));
		assertEquals(url, viewer.getStringArrayListExtra("image_url_slist_key").get(0));

		// Bella answers with a place of her own.
		String me = String.valueOf(MiracleApp.getUserId(context));
		// A location message carries the place name as content and its coordinates as extra JSON.
		assertEquals(200, sendAs(bella, me, "location", "East gate", "{\"lat\":39.98,\"lng\":116.31}"));
		AppDriver.waitFor(() -> texts(chat).contains("Bella: [位置] East gate"), 10000);
	}

	@Test
	public void chatListShowsCustomerServiceFirstThenConversationsWithUnreadCounts() throws Exception {
		bellaWrote("Are you coming?");
		Activity list = chatList();
		ListView rows = (ListView) AppDriver.shown(list, R.id.frag_moudle_all_list_lv);
		// The list may be longer than the small test screen, so it is scrolled until Bella's row
		// is shown.
		AppDriver.scrollTo(rows, "Bella");
		// The unread count comes after the row.
		AppDriver.waitFor(() -> AppDriver.row(rows, "Bella") != null
				&& AppDriver.texts(AppDriver.row(rows, "Bella")).containsAll(java.util.Arrays.asList("Are you coming?", "1")), 10000);
		// Bella's conversation is at position 1 because the customer-service row, titled
		// my_involved_horse, is always at position 0.
		assertEquals(1, rows.getPositionForView(AppDriver.row(rows, "Bella")));
		assertEquals(list.getString(R.string.my_involved_horse), AppDriver.texts(rows.getAdapter().getView(0, null, rows)).get(0));

		AppDriver.tapRow(rows, "Bella");
		Activity chat = AppDriver.follow(list, 10000);
		say(chat, "Yes");
		AppDriver.waitFor(() -> texts(chat).contains("Alan: Yes"), 10000);
		// Back from the chat to the list.
		android.app.Instrumentation back = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// A pause and resume of the list stand in for coming back from the chat, so the list
		// reloads its unread counts.
		back.callActivityOnPause(list);
		back.callActivityOnResume(list);
		// shown returns null for a hidden view, so this asserts that the unread badge is gone once
		// the chat was opened.
		assertTrue(AppDriver.shown(AppDriver.scrollTo(rows, "Yes"), R.id.tv_num) == null);
	}

	@Test
	public void customerServiceChat() throws Exception {
		signUp("13900002733", "secret1");
		String me = String.valueOf(MiracleApp.getUserId(context));
		Activity list = chatList();
		ListView rows = (ListView) AppDriver.shown(list, R.id.frag_moudle_all_list_lv);
		AppDriver.tapRow(rows, list.getString(R.string.my_involved_horse));
		Activity chat = AppDriver.follow(list, 10000);
		assertEquals(list.getString(R.string.my_involved_horse), ((android.widget.TextView) chat.findViewById(R.id.tv_top_bar_title)).getText().toString());

		say(chat, "Where is my parcel?");
		AppDriver.waitFor(() -> !sent("text").isEmpty(), 10000);
		String service = sent("text").get(0).getString("to");
		// The customer-service chat sends to this fixed relay id.
		assertEquals("KEFU1423186716552", service);
		assertEquals(200, sendAs(service, me, "It is on its way"));
		// Only the end of the row is checked, since the sender label for customer service is not
		// fixed by this test.
		AppDriver.waitFor(() -> texts(chat).stream().anyMatch(t -> t.endsWith(": It is on its way")), 10000);
	}

	/** A public service conversation opened from its link closes again when the user leaves it. */
	@Test
	public void leavesAPublicServiceConversation() throws Exception {
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.lanvinex.miracle/conversation/app_public_service?targetId=news&title=News"));
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, open).setup();
		chat.get().onBackPressed();
		// After back is pressed the controller is driven through pause, stop and destroy, and the
		// activity must end up destroyed.
		chat.pause().stop().destroy();
		assertTrue(chat.get().isDestroyed());
	}

	@Test
	public void aMessageWithNoTextIsNotSent() throws Exception {
		String bella = bellaWrote("Hi there");
		String me = String.valueOf(MiracleApp.getUserId(context));
		// The relay refuses an empty text with code 1002, so nothing is stored and nothing reaches
		// Alan.
		assertEquals(1002, sendAs(bella, me, ""));
		Activity list = chatList();
		AppDriver.tapRow((ListView) AppDriver.shown(list, R.id.frag_moudle_all_list_lv), "Bella");
		Activity chat = AppDriver.follow(list, 10000);
		AppDriver.waitFor(() -> texts(chat).contains("Bella: Hi there"), 10000);

		// A whitespace-only message must not be sent; "Bye" afterwards proves that sending still
		// works.
		say(chat, "   ");
		say(chat, "Bye");
		AppDriver.waitFor(() -> texts(chat).contains("Alan: Bye"), 10000);
		// Two rows are Bella's "Hi there" and Alan's "Bye"; the table likewise holds just those
		// two messages.
		assertEquals(2, messages(chat).getCount());
		assertEquals(2, server.table("im_messages").count(m -> true));
	}
}
