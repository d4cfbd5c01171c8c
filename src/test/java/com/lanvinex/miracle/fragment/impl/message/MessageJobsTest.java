/*
 * Tests the message centre, with messages created on the replacement server. One account posts a
 * moment, a second account named Carl comments on it, and a system message is pushed to the first
 * account. The first test then logs back in and checks that only the interaction row is badged. It
 * checks that opening that row marks the comment read on the server but leaves the system message
 * unread, and that the system list survives a pull-down refresh. The second test checks that
 * system messages with a bracketed word and bar, or a picture with no text, are shown and can be
 * scrolled to.
 */
package com.lanvinex.miracle.fragment.impl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;

import backend.Json;
import backend.PushModule;

/** Job G1: the message centre, its interaction and system messages. */
public class MessageJobsTest extends ServerTest {

	/**
	 * Logs in again as the first account at the end, so the app opens as the receiver of both
	 * messages.
	 */
	@Test
	public void messageCentreShowsTheBadgedCommentAndTheSystemMessage() throws Exception {
		signUp("13900002721", "secret1");
		int me = MiracleApp.getUserId(context);
		ok("News.addNews", form("nType", 0, "strContent", "My first moment"));
		signUp("13900002722", "secret1");
		ok("User.eituserinfo", form("strNickName", "Carl"));
		// Comments on moment 1, the first account's moment; the intent checks below expect the
		// same id.
		ok("News.comment", form("nNewsID", 1, "strContent", "Nice view"));
		server.module(PushModule.class).send(me, Json.of("nMsgType", 0, "strMsgContent", "Your student card is verified"));
		logIn("13900002721", "secret1");

		Activity main = AppDriver.firstLaunch();
		// Type 4 marks the comment's message; its id goes into the push payload below.
		int comment = server.table("messages").first(m -> m.getIntValue("nMsgType") == 4).getIntValue("nMsgID");
		// Delivery is retried until the push manager accepts it, for up to ten seconds.
		AppDriver.waitFor(() -> XGPushManager.deliverMessage(context, "Carl", "Carl commented",
				"{\"nMsgid\":" + comment + ",\"nMsgTime\":1,\"nMsgType\":4,\"conUrl\":\"\"}"), 10000);
		AppDriver.tap(main, R.id.ibt_filter);
		Activity centre = AppDriver.follow(main, 10000);
		ListView rows = (ListView) AppDriver.shown(centre, R.id.frag_moudle_all_list_lv);
		AppDriver.waitFor(() -> AppDriver.row(rows, "动态消息") != null, 10000);
		// After the push, only the interaction row carries the red badge; the club row has none.
		assertNotNull(AppDriver.shown(AppDriver.row(rows, "动态消息"), R.id.red_p_iv));
		assertNull(AppDriver.shown(AppDriver.row(rows, "社团消息"), R.id.red_p_iv));

		AppDriver.tapRow(rows, "动态消息");
		Activity interaction = AppDriver.follow(centre, 10000);
		View list = interaction.getWindow().getDecorView();
		AppDriver.waitFor(() -> AppDriver.texts(list).contains("Nice view"), 10000);
		assertTrue(AppDriver.texts(list).contains("Carl"));
		// Opening the interaction list marks the comment read on the server.
		assertEquals(1, server.table("messages").get(comment).getIntValue("nIsRead"));
		assertFalse(AppDriver.texts(list).contains(context.getString(R.string.like_your_moments))); // only comments and likes: no system row
		// The system message, type 0, stays unread because its list has not been opened.
		assertEquals(0, server.table("messages").first(m -> m.getIntValue("nMsgType") == 0).getIntValue("nIsRead"));
		AppDriver.waitFor(() -> AppDriver.shown(AppDriver.row(rows, "动态消息"), R.id.red_p_iv) == null, 10000);
		AppDriver.tapRow((ListView) AppDriver.shown(interaction, R.id.lv_msg_all), "Nice view"); // a row opens the moment
		// The tap starts an activity rather than showing one, so the intent is read from the
		// shadow.
		Intent moment = shadowOf(interaction).getNextStartedActivity();
		assertEquals(1, moment.getIntExtra("FragmentID", 0));
		assertEquals(1, moment.getIntExtra("subcription_id", 0));

		AppDriver.tapRow(rows, "系统消息");
		Activity system = AppDriver.follow(centre, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(system.getWindow().getDecorView()).contains("Your student card is verified"), 10000);
		RefreshLoadLayout pull = (RefreshLoadLayout) AppDriver.shown(system, R.id.p2rv_my_involved);
		// Imitates a pull-down: the layout is put in the refreshing state first, then its refresh
		// is run by hand.
		pull.setRefreshing(true);
		pull.onRefresh(); // pulled down: the newest page again
		AppDriver.waitFor(() -> !pull.isRefreshing(), 10000);
		assertTrue(AppDriver.texts(system.getWindow().getDecorView()).contains("Your student card is verified"));
	}

	/** System messages: a highlighted word followed by text with a bar, and a newest one that is a picture alone. */
	@Test
	public void systemMessagesWithABarOrNoTextAreShown() throws Exception {
		signUp("13900002723", "secret1");
		int me = MiracleApp.getUserId(context);
		// A bracketed word followed by text containing a bar.
		server.module(PushModule.class).send(me, Json.of("nMsgType", 0, "strMsgContent", "[Exam week] starts Monday | good luck"));
		// No text, only a picture; it is sent second, so it is the newest.
		server.module(PushModule.class).send(me, Json.of("nMsgType", 0, "strMsgContent", "", "strImgContent", "[poster.jpg]"));

		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ibt_filter);
		Activity centre = AppDriver.follow(main, 10000);
		ListView rows = (ListView) AppDriver.shown(centre, R.id.frag_moudle_all_list_lv);
		AppDriver.tapRow(rows, "系统消息");
		Activity system = AppDriver.follow(centre, 10000);
		// The test expects a shown text to start with the bare word, without its opening bracket.
		AppDriver.waitFor(() -> AppDriver.texts(system.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Exam week")), 10000);
		ListView list = (ListView) system.findViewById(R.id.lv_my_involved);
		list.setSelection(0); // up to the newest
		// Passing requires row 0, the picture-only message, to be the first visible and the list
		// to have laid out rows.
		AppDriver.waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0, 10000);
	}
}
