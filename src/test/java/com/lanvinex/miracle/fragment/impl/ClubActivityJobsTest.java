/*
 * Walks the club tab's activity screens end to end against the replacement server: the activity
 * lists and their filters, an activity's page with sign-up, follow and poster, its comments and
 * replies, its group with registrations and awards, and the user's own activities. Tests seed the
 * server through the ok and form calls and table inserts, then open the app; the helpers at the
 * top find views under an activity's decor view and wait until lists have loaded. detail and
 * activitiesTab are the two routes into the screens, and the pick helper drives the filter menus
 * of the all-activities header. A user's ID is looked up on the server by phone number, so it
 * matches the user the app signed in.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter4;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.view.DropBoxSpinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.ReplacementServer;

/** Jobs C9-C13: club activity lists, an activity's page, sign-up and comments, registrations and awards, my club activities. */
public class ClubActivityJobsTest extends ServerTest {

	/**
	 * Collects every text shown under the window's decor view, so a check covers the whole screen
	 * and not one list.
	 */
	private static List<String> texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/**
	 * Takes the first view with the id, which throws when none is on screen.
	 */
	private static RecyclerView recycler(Activity a, int id) {
		return (RecyclerView) AppDriver.views(a.getWindow().getDecorView(), id).get(0);
	}

	/** The list once an item shows text. */
	private static RecyclerView loaded(Activity a, int id, String text) {
		// Polls for up to ten seconds, then finds the list again instead of keeping the first
		// reference, because the view may have been rebuilt while loading.
		AppDriver.waitFor(() -> AppDriver.rowWith(recycler(a, id), text) >= 0, 10000);
		return recycler(a, id);
	}

	/** Taps the list item that shows text, as a user does. */
	private static void tapItem(RecyclerView list, String text) {
		// Clicks the item's own view, so the adapter's click listener runs just as a finger tap
		// would.
		AppDriver.item(list, AppDriver.rowWith(list, text)).performClick();
	}

	/** The texts of the list's item that shows text. */
	private static List<String> row(RecyclerView list, String text) {
		// rowWith returns -1 when no item shows the text, so get then throws and the test fails
		// right there.
		return AppDriver.rows(list).get(AppDriver.rowWith(list, text));
	}

	/** Picks text from a filter menu of the all list's header, then waits until the reloaded list shows row (or, shown false, lacks it). */
	private static void pick(RecyclerView list, int spinner, String text, String row, boolean shown) {
		// The menu is taken from inside the list because the filter spinners sit in its header
		// row.
		DropBoxSpinner menu = (DropBoxSpinner) AppDriver.views(list, spinner).get(0);
		menu.performClick();
		// Opening the spinner fills its drop-down popup, and the choices are in the list view
		// inside that popup's content.
		AdapterView<?> items = (AdapterView<?>) menu.dropDown.getContentView().findViewById(R.id.listview_shake_fragment_province);
		AppDriver.tapRow(items, AppDriver.rowWith(items, text));
		// The comparison reads (position > 0) == shown, so a match at position 0, the header,
		// counts as absent; the wait ends once the reloaded list agrees with shown.
		AppDriver.waitFor(() -> AppDriver.rowWith(list, row) > 0 == shown, 10000);
	}

	private int id(String phone) {
		// The server keys users by the phone number with an 86- prefix; getIntValue yields 0 if
		// the user has no nUserID.
		return server.users.byMobile("86-" + phone).getIntValue("nUserID");
	}

	/** Club tab, second page: the club activities. */
	private static Activity activitiesTab(Activity main) {
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		// The club tab loads its module list first; the pager is switched to its second page only
		// after that list is shown.
		AppDriver.waitFor(() -> AppDriver.shown(main, R.id.frag_club_moudle_lv) != null, 10000);
		((ViewPager) AppDriver.shown(main, R.id.vp)).setCurrentItem(1);
		return main;
	}

	/** Club tab > all communities > the community > its activities tab > the activity: its page. */
	private static Activity detail(Activity main, String community, String activity) throws Exception {
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AppDriver.tap(main, R.id.header_club_moudle_tv_check_to_all);
		Activity all = AppDriver.follow(main, 5000);
		// The community has to be found at a position after 0 before the tap, so the list has
		// loaded past its header.
		AppDriver.waitFor(() -> AppDriver.shown(all, R.id.frag_moudle_all_list_lv) != null
				&& AppDriver.rowWith((AdapterView<?>) AppDriver.shown(all, R.id.frag_moudle_all_list_lv), community) > 0, 10000);
		AdapterView<?> communities = (AdapterView<?>) AppDriver.shown(all, R.id.frag_moudle_all_list_lv);
		AppDriver.tapRow(communities, AppDriver.rowWith(communities, community));
		Activity page = AppDriver.follow(all, 5000);
		((ViewPager) AppDriver.shown(page, R.id.viewpager)).setCurrentItem(1);
		// Waits for the activity to appear in the community's activity list before tapping it.
		tapItem(loaded(page, R.id.frag_community_page_crv, activity), activity);
		Activity detail = AppDriver.follow(page, 5000);
		// The page counts as open only once it shows the activity's name.
		AppDriver.waitFor(() -> texts(detail).contains(activity), 10000);
		return detail;
	}

	/**
	 * C9: the activities tab lists the newest first; all activities, each tagged with its state and filtered by
	 * time and type; the hot list puts the most signed-up first; a row opens its group.
	 */
	@Test
	public void activityListsAndGroup() throws Exception {
		signUp("13900024091", "secret1");
		server.users.byMobile("86-13900024091").put("nAgencyID", 1);
		// This registration for activity 1 gives it a signed-up user, and that is what moves it to
		// the top of the hot list.
		ok("OrgActivity.orgActivityRegistration", form("nId", 1, "strContactor", "Amy"));
		// Times are in seconds, so 86400 is one day and 3600 one hour.
		int now = ReplacementServer.now();
		// Night market's sign-up closed a day ago and the event runs from a day ago to a day from
		// now, so its state is running and no future-time filter keeps it.
		server.table("org_activities").insert(Json.of("nId", 3, "nOrganizationID", 1, "strName", "Night market", "nType", 1,
				"strRstart", now - 3 * 86400, "strRend", now - 86400, "strEstart", now - 86400, "strEend", now + 86400));
		// Demo hour, of type 2 at organization 2, still takes sign-ups for an hour and starts in
		// two hours, so the today filter keeps it.
		server.table("org_activities").insert(Json.of("nId", 4, "nOrganizationID", 2, "strName", "Demo hour", "nType", 2,
				"strRstart", now - 3 * 86400, "strRend", now + 3600, "strEstart", now + 7200, "strEend", now + 9000));
		Activity main = activitiesTab(AppDriver.firstLaunch());
		RecyclerView tab = loaded(main, R.id.frag_community_lv, "Robot race night");
		assertTrue(AppDriver.rowWith(tab, "Spring lake hike") < AppDriver.rowWith(tab, "Robot race night"));

		AppDriver.views(main.getWindow().getDecorView(), R.id.hot_act_Ll).get(0).performClick();
		Activity hot = AppDriver.follow(main, 5000);
		RecyclerView hotList = loaded(hot, R.id.frag_community_list_lv, "Robot race night");
		// Spring lake hike comes first on the hot list because it is the only activity with a
		// registration.
		assertTrue(AppDriver.rowWith(hotList, "Spring lake hike") < AppDriver.rowWith(hotList, "Robot race night"));

		AppDriver.views(main.getWindow().getDecorView(), R.id.all_act_Ll).get(0).performClick();
		Activity all = AppDriver.follow(main, 5000);
		RecyclerView allList = loaded(all, R.id.frag_community_list_lv, "Spring lake hike");
		// The all list orders these two the opposite way round from the tab.
		assertTrue(AppDriver.rowWith(allList, "Robot race night") < AppDriver.rowWith(allList, "Spring lake hike"));

		// The tag is the state: signing up (Spring lake hike starts in 6 days, Robot race night in 12), running.
		assertTrue(row(allList, "Spring lake hike").contains(all.getString(R.string.union_recruiting)));
		assertTrue(row(allList, "Robot race night").contains(all.getString(R.string.union_recruiting)));
		assertTrue(row(allList, "Night market").contains(all.getString(R.string.union_ing)));

		// Time: starting today, within a week, within a month; 全部 gives the whole list back.
		pick(allList, R.id.sp_time_head_community_list, "今天", "Spring lake hike", false);
		// Of the rows checked, only Demo hour starts within the day.
		assertTrue(AppDriver.rowWith(allList, "Demo hour") > 0);
		pick(allList, R.id.sp_time_head_community_list, "一周内", "Spring lake hike", true);
		// The week filter drops Robot race night, which starts in 12 days.
		assertEquals(-1, AppDriver.rowWith(allList, "Robot race night"));
		pick(allList, R.id.sp_time_head_community_list, "一月内", "Robot race night", true);
		// The month filter keeps Robot race night but drops Night market, which has already
		// started.
		assertEquals(-1, AppDriver.rowWith(allList, "Night market"));
		pick(allList, R.id.sp_time_head_community_list, "全部", "Night market", true);

		// Type: club activities (type 1), union activities (type 2), then all types again.
		pick(allList, R.id.sp_type_head_community_list, "社团活动", "Robot race night", false);
		// Night market is type 1 and stays under club activities, while Robot race night is
		// dropped.
		assertTrue(AppDriver.rowWith(allList, "Night market") > 0);
		pick(allList, R.id.sp_type_head_community_list, "联盟活动", "Demo hour", true);
		// Under union activities only type 2 is left, so Spring lake hike goes.
		assertEquals(-1, AppDriver.rowWith(allList, "Spring lake hike"));
		pick(allList, R.id.sp_type_head_community_list, "全部", "Spring lake hike", true);

		// School: 同城学校 (item 3) keeps the events of communities at schools in my school's city (Lake City), member or not.
		pick(allList, R.id.sp_school_head_community_list, "同城学校", "Robot race night", false);
		// Spring lake hike belongs to a community at a school in the user's city, so it stays
		// under the same-city filter.
		assertTrue(AppDriver.rowWith(allList, "Spring lake hike") > 0);
		pick(allList, R.id.sp_school_head_community_list, "全部学校", "Robot race night", true);

		tapItem(allList, "Spring lake hike");
		Activity group = AppDriver.follow(all, 5000);
		// The group page shows the group's name.
		AppDriver.waitFor(() -> texts(group).contains("Outdoors"), 10000);
	}

	/** C9: the activities tab's group grid shows a group named with spaces only with an empty letter. */
	@Test
	public void blankGroupNameShowsNoLetter() {
		Classify blank = new Classify();
		blank.setName("  ");
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		// The view for the blank-named item is built straight from the adapter, with a second
		// default Classify in the list; no activity is needed.
		View item = new ClassifyAdapter4(grid.getContext(), Arrays.asList(blank, new Classify()), R.layout.griditem_common).getView(0, null, grid);
		assertEquals("", ((TextView) item.findViewById(R.id.griditem_common_tv_avatar)).getText().toString());
	}

	/** C10 and its rule: the sign-up form wants its required fields; then the sign-up and a follow reach the server. */
	@Test
	public void signUpWithTheFormAndFollow() throws Exception {
		signUp("13900024101", "secret1");
		Activity detail = detail(AppDriver.firstLaunch(), "Lake City Hiking Club", "Spring lake hike");
		assertTrue(texts(detail).contains("East gate"));

		AppDriver.tap(detail, R.id.bt_apply_cad);
		// The form is the last dialog shown, so the fields below are looked up in it.
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.et_caa_contact)).setText("");
		form.findViewById(R.id.bt_caa_dialog).performClick();
		// An empty contact is refused first; only after it is filled does the phone field get
		// checked.
		assertEquals(detail.getString(R.string.tips_input_contact), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_caa_contact)).setText("Amy Lin");
		((EditText) form.findViewById(R.id.et_caa_phone)).setText("");
		form.findViewById(R.id.bt_caa_dialog).performClick();
		assertEquals(detail.getString(R.string.tips_input_num), ShadowToast.getTextOfLatestToast());
		// Neither refused try reaches the server.
		assertEquals(0, server.table("org_activity_regs").size());

		((EditText) form.findViewById(R.id.et_caa_phone)).setText("13900024101");
		form.findViewById(R.id.bt_caa_dialog).performClick();
		AppDriver.waitFor(() -> server.table("org_activity_regs").size() == 1, 10000);
		JSONObject reg = server.table("org_activity_regs").first(r -> true);
		assertEquals("Amy Lin", reg.getString("strContactor"));
		// The phone the user typed is stored in nMobile and the contact name in strContactor.
		assertEquals("13900024101", reg.getString("nMobile"));
		assertEquals(id("13900024101"), reg.getIntValue("nUserID"));
		AppDriver.waitFor(() -> texts(detail).contains(detail.getString(R.string.union_apply_state_ed)), 10000);
		// After sign-up the button shows the applied state and no longer takes taps, so a second
		// sign-up can't be sent.
		assertFalse(AppDriver.shown(detail, R.id.bt_apply_cad).isClickable());

		AppDriver.tap(detail, R.id.tv_attention_cad);
		AppDriver.waitFor(() -> server.table("org_activity_follows").size() == 1, 10000);
		// The follow button stops taking taps only after the server has stored the follow.
		AppDriver.waitFor(() -> !AppDriver.shown(detail, R.id.tv_attention_cad).isClickable(), 10000);

		AppDriver.tap(detail, R.id.tv_add_group_cad);
		Activity group = AppDriver.follow(detail, 5000);
		AppDriver.waitFor(() -> texts(group).contains("Outdoors"), 10000);
	}

	/** C10: a tap on the activity's poster opens it full size. */
	@Test
	public void posterOpensFullSize() throws Exception {
		signUp("13900024102", "secret1");
		Activity detail = detail(AppDriver.firstLaunch(), "Lake City Hiking Club", "Spring lake hike");
		AppDriver.tap(detail, R.id.iv_background_cad);
		Activity photo = AppDriver.follow(detail, 5000);
		assertTrue(photo instanceof SinglePhotoViewActivity);
		// The full-size viewer gets the strImg URL of activity 1, the activity opened here, as its
		// image extra.
		assertEquals(server.table("org_activities").first(a -> a.getIntValue("nId") == 1).getString("strImg"),
				photo.getIntent().getStringExtra(SinglePhotoViewActivity.EXTRA_IMAGE_URL));
	}

	/** C11: from an activity's page, all comments: a comment, and a reply to another user's comment. */
	@Test
	public void commentAndReply() throws Exception {
		signUp("13900024112", "secret1");
		server.users.byMobile("86-13900024112").put("strNickName", "Finn");
		// Finn posts the first comment as the user signed in at that point; after Ivy signs up,
		// Ivy is the one using the app.
		ok("OrgActivity.orgActivityComment", form("nId", 1, "strContent", "Who brings the map?"));
		signUp("13900024111", "secret1");
		server.users.byMobile("86-13900024111").put("strNickName", "Ivy");
		Activity detail = detail(AppDriver.firstLaunch(), "Lake City Hiking Club", "Spring lake hike");
		AppDriver.tap(detail, R.id.club_all_comment);
		Activity comments = AppDriver.follow(detail, 5000);
		AdapterView<?> list = (AdapterView<?>) AppDriver.shown(comments, R.id.frag_comment_list_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Who brings the map?") >= 0, 10000);

		AppDriver.type(comments, R.id.frag_comment_list_et_say, "Is there a shorter route?");
		AppDriver.tap(comments, R.id.frag_comment_list_bt_say);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Is there a shorter route?") >= 0, 10000);
		// The new comment is listed above the older one.
		assertTrue(AppDriver.rowWith(list, "Is there a shorter route?") < AppDriver.rowWith(list, "Who brings the map?"));
		JSONObject mine = server.table("org_activity_comments").first(c -> "Is there a shorter route?".equals(c.getString("strContent")));
		// nId of the comment row is the ID of the activity it was posted on.
		assertEquals(1, mine.getIntValue("nId"));
		assertEquals(id("13900024111"), mine.getIntValue("nUserID"));

		int row = AppDriver.rowWith(list, "Who brings the map?");
		// The row view is built fresh from the adapter, and its reply button starts a reply to
		// that comment's writer.
		list.getAdapter().getView(row, null, list).findViewById(R.id.bt_reply_or_delete).performClick();
		AppDriver.type(comments, R.id.frag_comment_list_et_say, "I do");
		AppDriver.tap(comments, R.id.frag_comment_list_bt_say);
		// Three comments in all: Finn's, Ivy's, and the reply.
		AppDriver.waitFor(() -> server.table("org_activity_comments").size() == 3, 10000);
		JSONObject reply = server.table("org_activity_comments").first(c -> "I do".equals(c.getString("strContent")));
		assertEquals(id("13900024112"), reply.getIntValue("nReplyUserID"));
		// The reply's nParentid points at the comment it answers.
		assertEquals(server.table("org_activity_comments").first(c -> "Who brings the map?".equals(c.getString("strContent"))).getIntValue("nCommentID"),
				reply.getIntValue("nParentid"));
		// A reply row shows the reply prefix, then the name of the user replied to, a colon and
		// the text.
		String shown = comments.getString(R.string.reply_comment_no_code) + "Finn:I do";
		AppDriver.waitFor(() -> AppDriver.rowWith(list, shown) >= 0, 10000);
	}

	/** C12: an activity's group: its event's registrations, its awards, and its activity page. */
	@Test
	public void registrationsAndAwards() throws Exception {
		signUp("13900024122", "secret1");
		server.users.byMobile("86-13900024122").put("strNickName", "Finn");
		// Finn joins the group of classify 5 and applies for activity 1, so the group page has a
		// registration to show.
		ok("OrgActivity.joinGroup", form("nClassifyID", 5));
		ok("NewsActivity.activityApply", form("nActivityID", 1));
		// The award row is inserted straight into the server table, credited to Finn.
		server.table("org_activity_rewards").insert(Json.of("nId", 1, "nUserID", id("13900024122"), "strContent", "Fastest lap",
				"nMoney", 50, "nCommentTime", ReplacementServer.now()));
		// A second user signs up and is the one who views the group.
		signUp("13900024121", "secret1");
		Activity main = activitiesTab(AppDriver.firstLaunch());
		tapItem(loaded(main, R.id.frag_community_lv, "Spring lake hike"), "Spring lake hike");
		Activity group = AppDriver.follow(main, 5000);
		RecyclerView feed = loaded(group, R.id.frag_group_lv, "Awards of Spring lake hike");

		View card = null;
		// Searches the feed for the first item that has the avatar grid; the loop ends as soon as
		// one is found.
		for (int i = 0; card == null && i < feed.getAdapter().getItemCount(); i++) {
			card = AppDriver.item(feed, i).findViewById(R.id.item_zone_hls_avatar) != null ? AppDriver.item(feed, i) : null;
		}
		// If no item had the grid, card is still null and this line throws, failing the test.
		AdapterView<?> avatars = (AdapterView<?>) card.findViewById(R.id.item_zone_hls_avatar);
		// Tapping the first avatar opens the list of users registered for the event.
		AppDriver.tapRow(avatars, 0);
		Activity registrations = AppDriver.follow(group, 5000);
		AdapterView<?> users = (AdapterView<?>) AppDriver.shown(registrations, R.id.frag_act_following_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(users, "Finn") >= 0, 10000);

		AppDriver.item(feed, AppDriver.rowWith(feed, "Awards of Spring lake hike")).findViewById(R.id.item_awards_root).performClick();
		Activity awards = AppDriver.follow(group, 5000);
		assertTrue(texts(awards).contains("Awards of Spring lake hike"));

		// The same card also links to the activity page, checked by its name and meeting place.
		card.findViewById(R.id.act_detail_rl).performClick();
		Activity detail = AppDriver.follow(group, 5000);
		AppDriver.waitFor(() -> texts(detail).contains("Spring lake hike"), 10000);
		assertTrue(texts(detail).contains("East gate"));
	}

	/** C13: Me > activities lists the club activities I signed up for; one opens its page. */
	@Test
	public void myClubActivities() throws Exception {
		signUp("13900024131", "secret1");
		// Only activity 1 is registered, so the list must hold Spring lake hike and not Robot race
		// night.
		ok("OrgActivity.orgActivityRegistration", form("nId", 1, "strContactor", "Amy"));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.activity_rl);
		Activity mine = AppDriver.follow(main, 5000);
		RecyclerView list = loaded(mine, R.id.frag_individual_club_act_lv, "Spring lake hike");
		assertEquals(-1, AppDriver.rowWith(list, "Robot race night"));

		tapItem(list, "Spring lake hike");
		Activity detail = AppDriver.follow(mine, 5000);
		// The opened page shows the applied state, because the user is already signed up.
		AppDriver.waitFor(() -> texts(detail).contains(detail.getString(R.string.union_apply_state_ed)), 10000);
	}
}
