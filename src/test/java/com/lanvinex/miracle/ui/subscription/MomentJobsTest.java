package com.lanvinex.miracle.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.main.HomeFeedJobsTest;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MomentJobsTest extends ServerTest {

	/** Signs up a named account; returns its user id. */
	private int account(String phone, String name) {
		signUp(phone, "secret1");
		int id = Integer.parseInt(NetClient.getUserId());
		server.users.get(id).put("strNickName", name);
		return id;
	}

	/** A moment by the logged-in account (form fields as the publish screens send them). */
	private int post(Object... fields) throws Exception {
		java.util.TreeMap<String, java.io.Serializable> f = form("nUserID", NetClient.getUserId(), "nActViewType", 0,
				"nType", "0");
		f.putAll(form(fields));
		return ok("News.addNews", f).getnID();
	}

	/** From the launch: the home tab's "all" page, then the moment with that text opened. */
	private Activity[] open(String text) throws Exception {
		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		SubscriptionFragment all = HomeFeedJobsTest.page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, text) >= 0, 20000);
		AppDriver.tapRow(all.lvSubscription, AppDriver.rowWith(all.lvSubscription, text));
		return new Activity[] {main, AppDriver.follow(main, 10000)};
	}

	/** B6: a moment's detail shows it; a comment is added, an empty one refused, my comment deleted. */
	@Test
	public void detailShowsTheMomentAndTakesComments() throws Exception {
		account("13900002361", "Ann");
		int news = post("strContent", "Look at this", "file", picture(8, 6));
		account("13900002362", "Bob");

		Activity detail = open("Look at this")[1];
		AppDriver.waitFor(() -> AppDriver.shown(detail, R.id.tv_content) != null, 10000);
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Look at this"));
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Ann"));

		// No text: refused on the screen, nothing sent.
		AppDriver.tap(detail, R.id.bt_send_comment);
		assertEquals(detail.getString(R.string.publish_comment_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("news_comments").count(c -> true));

		Thread.sleep(1100); // the send button ignores a second tap within a second
		AppDriver.type(detail, R.id.et_comment, "Lovely");
		AppDriver.tap(detail, R.id.bt_send_comment);
		ListView comments = (ListView) detail.findViewById(R.id.lv_subcription_detail);
		AppDriver.waitFor(() -> AppDriver.rowWith(comments, "Lovely") > 0, 10000);
		assertEquals(1, server.table("news_comments").count(c -> c.getIntValue("nNewsID") == news
				&& c.getString("strContent").equals("Lovely")));

		// My own comment: its button asks, then deletes.
		View row = comments.getAdapter().getView(AppDriver.rowWith(comments, "Lovely"), null, comments);
		row.findViewById(R.id.bt_reply_or_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> server.table("news_comments").count(c -> true) == 0, 10000);
		AppDriver.waitFor(() -> AppDriver.rowWith(comments, "Lovely") < 0, 10000);
	}

	/** B6: a second tap on send while the comment is still sending sends nothing more. */
	@Test
	public void secondSendWhileSendingSendsNothing() throws Exception {
		account("13900002363", "Ann");
		post("strContent", "Look again", "file", picture(8, 6));
		account("13900002364", "Bob");

		Activity detail = open("Look again")[1];
		AppDriver.waitFor(() -> AppDriver.shown(detail, R.id.tv_content) != null, 10000);
		backend.Table comments = server.table("news_comments");
		synchronized (comments) { // the server's reply waits until both taps are made
			AppDriver.type(detail, R.id.et_comment, "Lovely");
			AppDriver.tap(detail, R.id.bt_send_comment);
			Thread.sleep(1100); // the send button ignores a second tap within a second
			AppDriver.tap(detail, R.id.bt_send_comment);
			assertEquals(detail.getString(R.string.wait_text1), ShadowToast.getTextOfLatestToast());
		}
		ListView list = (ListView) detail.findViewById(R.id.lv_subcription_detail);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Lovely") > 0, 10000);
		long settled = System.currentTimeMillis() + 1500;
		AppDriver.waitFor(() -> System.currentTimeMillis() > settled, 5000);
		assertEquals(1, comments.count(c -> true));
	}

	/** B7: a poll opens on its options; choosing one and confirming votes, then the results show. */
	@Test
	public void pollTakesOneVoteAndShowsResults() throws Exception {
		account("13900002371", "Ann");
		int news = post("nType", "1", "strContent", "Lunch today?", "file", picture(8, 6),
				"strOptionJson", "[{\"name\":\"Noodles\"},{\"name\":\"Rice\"}]");
		int me = account("13900002372", "Bob");

		Activity poll = open("Lunch today?")[1];
		ListView options = (ListView) poll.findViewById(R.id.lv_vote);
		AppDriver.waitFor(() -> AppDriver.rowWith(options, "Rice") > 0, 10000);
		// This build has no vote button: an option is voted for by tapping it and confirming.
		assertNull(AppDriver.shown(poll, R.id.rl_vote));
		AppDriver.tapRow(options, AppDriver.rowWith(options, "Rice"));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).toString().contains("Rice"));
		ask.findViewById(R.id.rl_yes).performClick();

		AppDriver.waitFor(() -> server.table("votes").count(v -> v.getIntValue("nUserID") == me) == 1, 10000);
		int rice = server.table("vote_options").first(o -> o.getString("strOptionName").equals("Rice")).getIntValue("nOptionID");
		assertEquals(rice, server.table("votes").first(v -> true).getIntValue("nOptionID"));
		AppDriver.waitFor(() -> AppDriver.rows(options).toString().contains("100%"), 10000);
		assertTrue(AppDriver.rows(options).get(AppDriver.rowWith(options, "Noodles")).contains("0%"));

		// A second tap asks nothing: one vote a user.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppDriver.tapRow(options, AppDriver.rowWith(options, "Noodles"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// A vote naming no option is refused and counts nothing.
		assertTrue(post("News.vote", form("nNewsID", String.valueOf(news), "strOptionJson", "[]")).reached.startsWith("failure"));
		assertEquals(1, server.table("votes").count(v -> true));
	}

	/** B8: a punch card lists who checked in; checking in adds me to it. */
	@Test
	public void punchCardChecksIn() throws Exception {
		account("13900002381", "Ann");
		int news = post("nType", "2", "strContent", "Run every day", "file", picture(8, 6));
		int me = account("13900002382", "Bob");

		Activity card = open("Run every day")[1];
		ListView records = (ListView) card.findViewById(R.id.lv_punch_card);
		AppDriver.tap(card, R.id.rl_punch_card);
		AppDriver.waitFor(() -> server.table("punch_cards").count(p -> p.getIntValue("nUserID") == me
				&& p.getIntValue("nNewsID") == news) == 1, 10000);
		AppDriver.waitFor(() -> AppDriver.rowWith(records, "Bob") > 0, 10000);
		assertEquals(card.getString(R.string.publish_punchcard_success), ShadowToast.getTextOfLatestToast());
	}

	/** B9: a moment's topic opens the topic's feed, which lists that topic's moments only. */
	@Test
	public void topicOpensItsFeed() throws Exception {
		account("13900002391", "Ann");
		int topic = ok("News.addTopic", form("strTopic", "Exams")).getData().getnTopicID();
		for (int i = 0; i < 20; i++) {
			post("strContent", "Exam note " + i, "nTopicID", String.valueOf(topic));
		}
		post("strContent", "Revising all night", "nTopicID", String.valueOf(topic), "file", picture(8, 6));
		post("strContent", "Nothing to do with it", "file", picture(8, 6));
		account("13900002392", "Bob");

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		SubscriptionFragment all = HomeFeedJobsTest.page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, "Revising all night") >= 0, 20000);
		View row = all.lvSubscription.getAdapter().getView(AppDriver.rowWith(all.lvSubscription, "Revising all night"), null,
				all.lvSubscription);
		assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).toString().contains("Exams"));
		row.findViewById(R.id.tv_moment_name).performClick();
		Activity topicFeed = AppDriver.follow(main, 10000);
		ListView list = (ListView) topicFeed.findViewById(R.id.lv_subcription);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Revising all night") >= 0, 10000);
		assertEquals(-1, AppDriver.rowWith(list, "Nothing to do with it"));

		// The next page (20 a page) follows the first without repeating it.
		((com.lanvinex.miracle.view.RefreshLoadLayout) topicFeed.findViewById(R.id.p2rv_subcription)).loadData();
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Exam note 0") >= 0, 10000);
		assertEquals(1, AppDriver.rows(list).stream().filter(r -> r.contains("Revising all night")).count());
		assertEquals(20, AppDriver.rows(list).stream().filter(r -> r.toString().contains("Exam note")).count());
	}

	/** B9/B10: my moment opened from its topic's feed and deleted leaves that feed too. */
	@Test
	public void deleteFromATopicsFeed() throws Exception {
		account("13900002393", "Ann");
		int topic = ok("News.addTopic", form("strTopic", "Exams")).getData().getnTopicID();
		post("strContent", "Revising all night", "nTopicID", String.valueOf(topic), "file", picture(8, 6));

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		SubscriptionFragment all = HomeFeedJobsTest.page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, "Revising all night") >= 0, 20000);
		all.lvSubscription.getAdapter().getView(AppDriver.rowWith(all.lvSubscription, "Revising all night"), null,
				all.lvSubscription).findViewById(R.id.tv_moment_name).performClick();
		Activity topicFeed = AppDriver.follow(main, 10000);
		ListView list = (ListView) topicFeed.findViewById(R.id.lv_subcription);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Revising all night") >= 0, 10000);
		AppDriver.tapRow(list, AppDriver.rowWith(list, "Revising all night"));
		Activity detail = AppDriver.follow(topicFeed, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.delete)), 10000);
		AppDriver.tap(detail, R.id.llyt_share_or_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> server.table("news").count(n -> true) == 0, 10000);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Revising all night") < 0, 10000);
	}

	/** B10: in the feed I follow the author; in the detail I like, share and report the moment. */
	@Test
	public void reactToSomeoneElsesMoment() throws Exception {
		int ann = account("13900002401", "Ann");
		int news = post("strContent", "React to me", "file", picture(8, 6));
		int me = account("13900002402", "Bob");

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		SubscriptionFragment all = HomeFeedJobsTest.page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, "React to me") >= 0, 20000);
		int at = AppDriver.rowWith(all.lvSubscription, "React to me");
		all.lvSubscription.getAdapter().getView(at, null, all.lvSubscription).findViewById(R.id.tv_attention).performClick();
		AppDriver.waitFor(() -> server.users.follows(me, ann), 10000);

		AppDriver.tapRow(all.lvSubscription, at);
		Activity detail = AppDriver.follow(main, 10000);
		AppDriver.waitFor(() -> AppDriver.shown(detail, R.id.llyt_like) != null, 10000);
		AppDriver.tap(detail, R.id.llyt_like);
		AppDriver.waitFor(() -> server.table("news_likes").count(l -> l.getIntValue("nUserID") == me
				&& l.getIntValue("nNewsID") == news) == 1, 10000);

		// Share to WeChat friends: the share is reported to the server.
		AppDriver.tap(detail, R.id.bt_top_bar_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wxfriend).performClick();
		AppDriver.waitFor(() -> server.table("news_shares").count(x -> x.getIntValue("nNewsID") == news
				&& x.getString("nType").equals("2")) == 1, 10000);

		// Report as false information, with a note.
		AppDriver.tap(detail, R.id.llyt_share_or_delete);
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.rl_report_false).performClick();
		((TextView) report.findViewById(R.id.et_report)).setText("Made up");
		report.findViewById(R.id.report).performClick();
		AppDriver.waitFor(() -> server.table("news_reports").count(x -> x.getIntValue("nNewsID") == news
				&& x.getString("strType").equals(detail.getString(R.string.false_info))
				&& x.getString("strContent").equals("Made up")) == 1, 10000);
		AppDriver.waitFor(() -> detail.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** B10: my own moment's detail offers delete; deleting closes it and drops it from the feed. */
	@Test
	public void deleteMyOwnMoment() throws Exception {
		account("13900002411", "Ann");
		post("strContent", "Delete me", "file", picture(8, 6));

		Activity[] screens = open("Delete me");
		Activity detail = screens[1];
		AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.delete)), 10000);
		AppDriver.tap(detail, R.id.llyt_share_or_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> server.table("news").count(n -> true) == 0, 10000);
		AppDriver.waitFor(detail::isFinishing, 10000);
		SubscriptionFragment all = HomeFeedJobsTest.page(screens[0], SubscriptionFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(all.lvSubscription, "Delete me") < 0, 10000);
	}

	/** B11: the detail's like count opens the likers; one is followed from the list, a row opens their page. */
	@Test
	public void likersListFollowsAndOpensAUser() throws Exception {
		account("13900002421", "Ann");
		int news = post("strContent", "Like me", "file", picture(8, 6));
		int carl = account("13900002422", "Carl");
		ok("News.isGood", form("nNewsID", String.valueOf(news), "nType", "1"));
		int me = account("13900002423", "Bob");

		Activity detail = open("Like me")[1];
		AppDriver.tap(detail, R.id.tv_like_number);
		Activity likers = AppDriver.follow(detail, 10000);
		assertEquals(35, likers.getIntent().getIntExtra("FragmentID", 0));
		ListView list = (ListView) likers.findViewById(R.id.lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Carl") == 0, 10000);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_attention).performClick();
		AppDriver.waitFor(() -> server.users.follows(me, carl), 10000);

		AppDriver.tapRow(list, 0);
		Activity profile = AppDriver.follow(likers, 10000);
		assertEquals(44, profile.getIntent().getIntExtra("FragmentID", 0));
		assertEquals(carl, profile.getIntent().getIntExtra("rcuserid", 0));
	}
}
