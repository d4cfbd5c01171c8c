/*
 * Walks the club screens of the app against the replacement server for jobs C1 to C8. Each test
 * first seeds users, memberships, contributions or messages, either through server calls or by
 * writing tables directly, and only then launches the app. It taps through the screens and waits
 * until the server state and the shown text agree. Static helpers find shown lists, locate a row
 * by its text after any list headers, pick filter menu entries in a list's header and follow
 * "check all" from a ranking. Instance helpers read server state: a user's id by phone, membership
 * and admin checks, and inserted community messages. Screens are followed from the activity opened
 * just before, so the order of steps matters.
 */
package com.lanvinex.miracle.fragment.impl.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.DropBoxSpinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import backend.OrganizationModule;
import backend.ReplacementServer;

/** Jobs C1-C8: the community index, list and search, a community's page, rankings, running it, its messages, members, mine. */
public class CommunityJobsTest extends ServerTest {

	/**
	 * Casts whatever view with this id the activity shows; the result can be null before the view
	 * appears, and the waits below allow for that.
	 */
	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) AppDriver.shown(a, id);
	}

	/** The position of the first row after a list's headers that shows text, or -1. */
	static int row(AdapterView<?> list, String text) {
		// Only ListView headers are skipped, but the returned index still counts them. With one
		// header and a match in the first data row, the result is 1, which is why tests check ">
		// 0" for a listed row.
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		// Each row is read as a list of its texts, and a match must equal one whole text, not just
		// part of one.
		List<List<String>> rows = AppDriver.rows(list);
		for (int i = from; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The shown list with this id once a row shows text. */
	private static AdapterView<?> loaded(Activity a, int id, String text) {
		// Both calls read the list again on every check, so a list that appears late or is rebuilt
		// still counts.
		AppDriver.waitFor(() -> list(a, id) != null && row(list(a, id), text) >= 0, 10000);
		return list(a, id);
	}

	/** The first header of a list. */
	private static View header(AdapterView<?> list) {
		// Position 0 is taken as the header, so this only suits lists that have a header view;
		// calling getView with no recycled view builds a new header view on each call.
		return list.getAdapter().getView(0, null, list);
	}

	/** Picks an entry of a filter menu in the list's header. */
	private static void pick(AdapterView<?> lv, int menu, String entry) {
		// The menu is looked up inside the header copy. Clicking it opens its drop-down, whose
		// list of entries is then found by id and the entry tapped by its text.
		DropBoxSpinner spinner = (DropBoxSpinner) AppDriver.shown(header(lv), menu);
		spinner.performClick();
		AdapterView<?> entries = (AdapterView<?>) spinner.dropDown.getContentView().findViewById(R.id.listview_shake_fragment_province);
		AppDriver.tapRow(entries, AppDriver.rowWith(entries, entry));
	}

	/** A ranking list's "check all": the ranking it opens, once it shows the community. */
	private static AdapterView<?> checkAll(Activity rank, AdapterView<?> list, String community) throws Exception {
		// The ranking screen is followed from the rank activity, and the returned list is waited
		// on until the community appears in it.
		header(list).findViewById(R.id.header_community_rank_list_rlyt_check_all).performClick();
		return loaded(AppDriver.follow(rank, 5000), R.id.frag_individual_community_rank_lv, community);
	}

	private static List<String> texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	private static void waitText(Activity a, String text) {
		AppDriver.waitFor(() -> texts(a).contains(text), 10000);
	}

	/**
	 * Gives the organization module of the replacement server, which answers the membership and
	 * admin checks used throughout.
	 */
	private OrganizationModule orgs() {
		return server.module(OrganizationModule.class);
	}

	/**
	 * Users are stored under their mobile number with the "86-" prefix, so lookups here and in
	 * user must add it.
	 */
	private int id(String phone) {
		return server.users.byMobile("86-" + phone).getIntValue("nUserID");
	}

	/** Signs up a named user. */
	private void user(String phone, String name) {
		signUp(phone, "secret1");
		// The nickname is written straight into the server's user record after sign-up, without
		// going through the app.
		server.users.byMobile("86-" + phone).put("strNickName", name);
	}

	/** Club tab > all communities > the community's row: its page. */
	private static Activity page(Activity main, String community) throws Exception {
		// Each follow takes the activity started from the screen opened just before. The final
		// text wait makes sure the page has loaded before it is returned.
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AppDriver.tap(main, R.id.header_club_moudle_tv_check_to_all);
		Activity all = AppDriver.follow(main, 5000);
		AdapterView<?> lv = loaded(all, R.id.frag_moudle_all_list_lv, community);
		AppDriver.tapRow(lv, row(lv, community));
		Activity page = AppDriver.follow(all, 5000);
		waitText(page, community);
		return page;
	}

	/** C1: the index recommends the communities I am not in and ranks all by sponsorship; a ranked one opens its page. */
	@Test
	public void indexRecommendsAndRanksCommunities() throws Exception {
		signUp("13900024011", "secret1");
		// The user joins community 2 before the first launch, so the index has to leave it out of
		// the recommendations while still ranking it.
		ok("Organization.applyOrganization", form("nOrganizationID", 2));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_club);

		AdapterView<?> lv = loaded(main, R.id.frag_club_moudle_lv, "Lake City Hiking Club");
		assertEquals(-1, row(lv, "Pine Robotics Society"));
		AdapterView<?> ranking = list(main, R.id.header_club_moudle_gv);
		// The grid's whole text is compared, so an extra or reordered cell, including the last
		// "more" cell, fails the check.
		assertEquals("[[Lake City Hiking Club], [Pine Robotics Society], [更多]]", AppDriver.rows(ranking).toString());

		// Position 1 is the second ranked community, the one the user joined, so its page opens
		// even though it is not recommended.
		AppDriver.tapRow(ranking, 1);
		Activity page = AppDriver.follow(main, 5000);
		waitText(page, "Pine Robotics Society");
	}

	/** C2: all communities, filtered by type; a search by name, and one that finds nothing shows the recommendations. */
	@Test
	public void allCommunitiesFilterAndSearch() throws Exception {
		signUp("13900024021", "secret1");
		// Ties the user to agency 1 before launch, which the school filter below depends on.
		server.users.byMobile("86-13900024021").put("nAgencyID", 1);
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AppDriver.tap(main, R.id.header_club_moudle_tv_check_to_all);
		Activity all = AppDriver.follow(main, 5000);
		AdapterView<?> lv = loaded(all, R.id.frag_moudle_all_list_lv, "Pine Robotics Society");
		// The check uses "> 0" rather than ">= 0" because row skips the header, so a data row sits
		// at position 1 or later.
		assertTrue(row(lv, "Lake City Hiking Club") > 0);

		// the school and size menus send their item numbers: my school (Lake City University), all schools; sizes by members
		pick(lv, R.id.sp_school_head_community_list, "本校");
		// Each pick reloads the list. Waiting for the row that must vanish or come back shows that
		// the new result has arrived before the next pick is made.
		AppDriver.waitFor(() -> row(lv, "Pine Robotics Society") < 0, 10000);
		assertTrue(row(lv, "Lake City Hiking Club") > 0);
		pick(lv, R.id.sp_school_head_community_list, "全部学校");
		AppDriver.waitFor(() -> row(lv, "Pine Robotics Society") > 0 && row(lv, "Lake City Hiking Club") > 0, 10000);
		// Neither seeded community falls in the over-200 size, so both rows vanish; the under-50
		// size then brings both back.
		pick(lv, R.id.sp_size_head_community_list, "200人以上");
		AppDriver.waitFor(() -> row(lv, "Pine Robotics Society") < 0 && row(lv, "Lake City Hiking Club") < 0, 10000);
		pick(lv, R.id.sp_size_head_community_list, "50人以下");
		AppDriver.waitFor(() -> row(lv, "Pine Robotics Society") > 0 && row(lv, "Lake City Hiking Club") > 0, 10000);

		// The type menu is opened the same way as in pick, and choosing Science keeps the robotics
		// society while dropping the hiking club.
		DropBoxSpinner type = (DropBoxSpinner) AppDriver.shown(header(lv), R.id.sp_type_head_community_list);
		type.performClick();
		AdapterView<?> types = (AdapterView<?>) type.dropDown.getContentView().findViewById(R.id.listview_shake_fragment_province);
		AppDriver.tapRow(types, AppDriver.rowWith(types, "Science"));
		AppDriver.waitFor(() -> row(lv, "Lake City Hiking Club") < 0, 10000);
		assertTrue(row(lv, "Pine Robotics Society") > 0);

		AppDriver.tap(all, R.id.ibt_top_bar_right_right);
		Activity search = AppDriver.follow(all, 5000);
		EditText box = (EditText) AppDriver.shown(search, R.id.frag_search_community_et_search);
		box.setText("robot");
		// The search runs on the keyboard's search action. "robot" matches only Pine Robotics
		// Society, and the results page also shows the about-community text.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AdapterView<?> found = loaded(search, R.id.frag_search_community_lv, "Pine Robotics Society");
		assertEquals(-1, row(found, "Lake City Hiking Club"));
		assertTrue(texts(search).contains(search.getString(R.string.about_community)));

		// A name with no match shows the empty-search text and fills the same list with
		// recommended communities, so the hiking club then appears in found.
		box.setText("chess");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.waitFor(() -> texts(search).contains(search.getString(R.string.search_community_text2)), 10000);
		assertTrue(row(found, "Lake City Hiking Club") > 0);
	}

	/** C3: a community's page: a share is recorded; the first applicant becomes its admin; following counts; its activities tab. */
	@Test
	public void pageJoinFollowAndActivities() throws Exception {
		signUp("13900024031", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AdapterView<?> lv = loaded(main, R.id.frag_club_moudle_lv, "Lake City Hiking Club");
		AppDriver.tapRow(lv, row(lv, "Lake City Hiking Club"));
		Activity page = AppDriver.follow(main, 5000);
		waitText(page, "Lake City Hiking Club");
		// The info list is found by id anywhere in the window, and the first match is taken.
		RecyclerView info = (RecyclerView) AppDriver.views(page.getWindow().getDecorView(), R.id.frag_community_page_info_crv).get(0);
		AppDriver.waitFor(() -> AppDriver.rows(info).toString().contains("Weekend hikes around the lakes"), 10000);

		// A share is recorded against the community (nClass 9), not a moment with its id.
		AppDriver.tap(page, R.id.ibt_top_bar_right_right);
		// The dialog's tv_wxfriend entry sends the share. The record is matched by news id 1 and
		// by nClass read as the string "9".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wxfriend).performClick();
		AppDriver.waitFor(() -> server.table("news_shares").count(x -> x.getIntValue("nNewsID") == 1
				&& "9".equals(x.getString("nClass"))) == 1, 10000);

		// As the first applicant, the user becomes admin of community 1 at once, and the apply
		// button then reads joined.
		AppDriver.tap(page, R.id.frag_community_tv_apply);
		int me = id("13900024031");
		AppDriver.waitFor(() -> orgs().isAdmin(1, me), 10000);
		TextView apply = (TextView) AppDriver.shown(page, R.id.frag_community_tv_apply);
		AppDriver.waitFor(() -> page.getString(R.string.joined).equals(apply.getText().toString()), 10000);
		// Following stores exactly one row in org_follows, and the page then shows the unfollow
		// text.
		AppDriver.tap(page, R.id.frag_community_tv_focus);
		AppDriver.waitFor(() -> server.table("org_follows").size() == 1, 10000);
		AppDriver.waitFor(() -> texts(page).contains(page.getString(R.string.unfollow)), 10000);

		((ViewPager) AppDriver.shown(page, R.id.viewpager)).setCurrentItem(1);
		// The pager's item 1 is the activities tab. It lists only this community's activities, so
		// the robotics event must be absent.
		RecyclerView acts = (RecyclerView) AppDriver.views(page.getWindow().getDecorView(), R.id.frag_community_page_crv).get(0);
		AppDriver.waitFor(() -> AppDriver.rowWith(acts, "Spring lake hike") >= 0, 10000);
		assertEquals(-1, AppDriver.rowWith(acts, "Robot race night"));
	}

	/** C3 rule: a community with an admin takes applications for approval; a second request while one waits is refused. */
	@Test
	public void secondJoinRequestIsRefused() throws Exception {
		signUp("13900024032", "secret1");
		// The first user becomes admin of community 1, so Bella's application that follows has to
		// wait for approval.
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		user("13900024033", "Bella");
		Activity page = page(AppDriver.firstLaunch(), "Lake City Hiking Club");

		AppDriver.tap(page, R.id.frag_community_tv_apply);
		// Bella's tap adds one message of type 5 addressed to the admin instead of making her a
		// member.
		AppDriver.waitFor(() -> server.table("org_messages").size() == 1, 10000);
		assertFalse(orgs().isMember(1, id("13900024033")));
		JSONObject request = server.table("org_messages").first(m -> true);
		assertEquals(5, request.getIntValue("nOrgMsgType"));
		assertEquals(id("13900024032"), request.getIntValue("_to"));

		Thread.sleep(1100); // the button ignores a tap within a second of the last one
		AppDriver.tap(page, R.id.frag_community_tv_apply);
		AppDriver.waitFor(() -> "Your application is waiting for approval".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The refused second tap changes neither table: the member and message counts stay as they
		// were after the first request.
		assertEquals(2, server.table("org_members").size());
		assertEquals(1, server.table("org_messages").size());
	}

	/** C4: my community heads each ranking wherever it ranks, and keeps its place; "check all" ranks by what its list ranks by. */
	@Test
	public void rankings() throws Exception {
		signUp("13900024041", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 2));
		// Pine leads all time (older points), Lake this week; Lake leads the rich list
		server.table("org_contributions").insert(Json.of("nOrganizationID", 2, "nUserID", 0, "nSumScore", 50,
				"strContributionName", "Robot fair", "nCreatetime", ReplacementServer.now() - 30 * 86400));
		server.table("org_contributions").insert(Json.of("nOrganizationID", 1, "nUserID", 0, "nSumScore", 20,
				"strContributionName", "Lake clean-up", "nCreatetime", ReplacementServer.now()));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		AdapterView<?> ranking = loaded(main, R.id.header_club_moudle_gv, "Pine Robotics Society");
		// The ranking grid's "more" cell opens the full rankings screen.
		AppDriver.tapRow(ranking, AppDriver.rowWith(ranking, "更多"));
		Activity rank = AppDriver.follow(main, 5000);

		// Both ranking pages share one list id, so the lists are taken by order: index 0 is
		// strength and index 1 is rich.
		List<View> lists = AppDriver.views(rank.getWindow().getDecorView(), R.id.frag_community_rank_list_list);
		AdapterView<?> strength = (AdapterView<?>) lists.get(0);
		AppDriver.waitFor(() -> row(strength, "Lake City Hiking Club") > 0, 10000);
		List<String> header = AppDriver.texts(header(strength));
		// The header shows my community's rank in the text just before its name, and it is also
		// expected to show 60.
		assertEquals("1", header.get(header.indexOf("Pine Robotics Society") - 1));
		assertTrue(header.contains("60"));
		assertTrue(AppDriver.rows(strength).get(row(strength, "Lake City Hiking Club")).contains("2"));

		((ViewPager) AppDriver.views(rank.getWindow().getDecorView(), R.id.frag_talent_vp_ranking).get(0)).setCurrentItem(1);
		AdapterView<?> rich = (AdapterView<?>) lists.get(1);
		AppDriver.waitFor(() -> row(rich, "Lake City Hiking Club") > 0, 10000);
		// Lake ranks above Pine in the rich list, so Pine's header entry there is 2.
		assertTrue(row(rich, "Lake City Hiking Club") < row(rich, "Pine Robotics Society"));

		// ranked second, my community is in the header and still second in the list (as it stays first in the strength list)
		header = AppDriver.texts(header(rich));
		assertEquals("2", header.get(header.indexOf("Pine Robotics Society") - 1));
		assertTrue(AppDriver.rows(rich).get(row(rich, "Pine Robotics Society")).contains("2"));
		assertTrue(AppDriver.rows(strength).get(row(strength, "Pine Robotics Society")).contains("1"));

		AppDriver.tap(rank, R.id.header_community_rank_list_rlyt_check_all);
		Activity all = AppDriver.follow(rank, 5000);
		AdapterView<?> everyone = loaded(all, R.id.frag_individual_community_rank_lv, "Lake City Hiking Club");
		// In the full strength ranking, the first row carries rank 1 in its first cell and is my
		// community, while Lake's row starts with 2.
		assertEquals("1", AppDriver.rows(everyone).get(0).get(0));
		assertTrue(AppDriver.rows(everyone).get(0).contains("Pine Robotics Society"));
		assertEquals("2", AppDriver.rows(everyone).get(row(everyone, "Lake City Hiking Club")).get(0));

		// "check all" of the rich list and of the weekly strength list: Lake first there
		AdapterView<?> byMoney = checkAll(rank, rich, "Lake City Hiking Club");
		assertEquals("1", AppDriver.rows(byMoney).get(row(byMoney, "Lake City Hiking Club")).get(0));
		AppDriver.tap(rank, R.id.bt_community_day_list);
		// The day list button adds a second set of pages, so four lists share the id, and index 2
		// is taken as the weekly strength list.
		AppDriver.waitFor(() -> AppDriver.views(rank.getWindow().getDecorView(), R.id.frag_community_rank_list_list).size() == 4, 10000);
		AdapterView<?> weekly = (AdapterView<?>) AppDriver.views(rank.getWindow().getDecorView(), R.id.frag_community_rank_list_list).get(2);
		AppDriver.waitFor(() -> row(weekly, "Lake City Hiking Club") >= 0, 10000);
		// This week only Lake's 20 points count, so its full list puts Lake first.
		AdapterView<?> thisWeek = checkAll(rank, weekly, "Lake City Hiking Club");
		assertEquals("1", AppDriver.rows(thisWeek).get(row(thisWeek, "Lake City Hiking Club")).get(0));
	}

	/** C5: the admin approves an applicant and declines another, sees the contribution ranking and hands the community over with an SMS code. */
	@Test
	public void adminApprovesRanksAndHandsOver() throws Exception {
		signUp("13900024051", "secret1");
		// The first user becomes admin, and Bella and Cleo then apply in turn, which leaves two
		// requests waiting for approval.
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		user("13900024052", "Bella");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		user("13900024053", "Cleo");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		logIn("13900024051", "secret1");
		Activity page = page(AppDriver.firstLaunch(), "Lake City Hiking Club");

		AppDriver.tap(page, R.id.ibt_top_bar_right_right);
		// The top bar menu is a popup window, found as the application's latest one, and its
		// manage entry is then tapped.
		AdapterView<?> menu = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupwindow_topbar_lv);
		AppDriver.tapRow(menu, AppDriver.rowWith(menu, page.getString(R.string.manage)));
		Activity manage = AppDriver.follow(page, 5000);

		AppDriver.tap(manage, R.id.frag_community_manage_rlyt_community_check_page);
		Activity check = AppDriver.follow(manage, 5000);
		AdapterView<?> requests = loaded(check, R.id.frag_memeber_check_list_lv, "Bella asks to join Lake City Hiking Club");
		// Confirming Bella's request makes her a member; the row view is built from the adapter to
		// reach its confirm button.
		requests.getAdapter().getView(row(requests, "Bella"), null, requests).findViewById(R.id.confirm).performClick();
		AppDriver.waitFor(() -> orgs().isMember(1, id("13900024052")), 10000);

		// Declining shows the result with the nickname coloured after its 4-character prefix.
		requests.getAdapter().getView(row(requests, "Cleo"), null, requests).findViewById(R.id.cancel).performClick();
		// Declining Cleo replaces her request with a result row, and she does not become a member.
		AppDriver.waitFor(() -> row(requests, "No: Cleo was declined") >= 0, 10000);
		assertFalse(orgs().isMember(1, id("13900024053")));
		Spanned result = (Spanned) ((TextView) requests.getAdapter().getView(row(requests, "No: Cleo was declined"), null, requests)
				.findViewById(R.id.result_name_tv)).getText();
		// The first foreground colour span in the result text is taken as the nickname's span, and
		// its bounds must cover exactly "Cleo".
		ForegroundColorSpan name = result.getSpans(0, result.length(), ForegroundColorSpan.class)[0];
		assertEquals("Cleo", result.subSequence(result.getSpanStart(name), result.getSpanEnd(name)).toString());

		AppDriver.tap(manage, R.id.frag_community_manage_rlyt_contribution_list);
		Activity contribution = AppDriver.follow(manage, 5000);
		AdapterView<?> points = loaded(contribution, R.id.frag_community_personal_rank_lv, "Bella");
		// After approval, Bella's row in the contribution ranking is expected to show 10.
		assertTrue(AppDriver.rows(points).get(row(points, "Bella")).contains("10"));

		AppDriver.tap(manage, R.id.frag_community_manage_rlyt_community_transition);
		Activity transition = AppDriver.follow(manage, 5000);
		AppDriver.tap(transition, R.id.frag_community_transition_rlyt_contribution_list);
		Activity select = AppDriver.follow(transition, 5000);
		AdapterView<?> members = loaded(select, R.id.frag_select_user_lv, "Bella");
		AppDriver.tapRow(members, row(members, "Bella"));
		AppDriver.tap(select, R.id.tv_top_bar_right);
		// returnResult passes the selection back to the hand-over screen; it has to run before
		// that screen is checked for Bella's name.
		AppDriver.returnResult(transition, select);
		assertTrue(texts(transition).contains("Bella"));

		AppDriver.tap(transition, R.id.frag_community_transition_tv_send_vercode);
		// The code is sent to the admin's own phone and read back from the server, then typed in.
		AppDriver.waitFor(() -> ReplacementServer.latestSmsCode("13900024051") != null, 10000);
		AppDriver.type(transition, R.id.frag_community_transition_tv_vercode, ReplacementServer.latestSmsCode("13900024051"));
		AppDriver.tap(transition, R.id.frag_community_transition_tv_confirm);
		// Confirming sends Bella a type 3 message, and the sender stays admin until she accepts.
		AppDriver.waitFor(() -> server.table("org_messages").first(m -> m.getIntValue("nOrgMsgType") == 3) != null, 10000);
		assertEquals(id("13900024052"), server.table("org_messages").first(m -> m.getIntValue("nOrgMsgType") == 3).getIntValue("_to"));
		assertTrue(orgs().isAdmin(1, id("13900024051")));

		// a new hand-over: confirming the member list without a pick names nobody
		AppDriver.tap(manage, R.id.frag_community_manage_rlyt_community_transition);
		// A new hand-over screen is opened from manage, so the earlier pick does not carry over.
		Activity again = AppDriver.follow(manage, 5000);
		AppDriver.tap(again, R.id.frag_community_transition_rlyt_contribution_list);
		Activity unpicked = AppDriver.follow(again, 5000);
		loaded(unpicked, R.id.frag_select_user_lv, "Bella");
		AppDriver.tap(unpicked, R.id.tv_top_bar_right);
		AppDriver.returnResult(again, unpicked);
		assertFalse(texts(again).contains("Bella"));
	}

	/** A community message as the server keeps it (member invitations come from outside the app). */
	private void message(int type, String to, int org, String from, String text) {
		// Reads the community's name from organizations by id and inserts a message addressed
		// under _to, with the sender id stored as a string and marked pushed but unread.
		JSONObject o = server.table("organizations").get(org);
		server.table("org_messages").insert(Json.of("_to", id(to), "nOrgID", org, "nOrgMsgType", type, "nOrgChildType", 1,
				"nApplyUserID", String.valueOf(id(from)), "strTitle", o.getString("strOrganizationName"), "strContent", text,
				"strOrganizationName", o.getString("strOrganizationName"), "strPhoto", "", "strMsgTime", ReplacementServer.now(),
				"nIsPush", 1, "nIsRead", 0, "messageContent", Json.of("strHead", "", "strName", o.getString("strOrganizationName"), "strContent", text)));
	}

	/** C6: community messages: approve a join request, accept an invitation, take over as admin with an SMS code. */
	@Test
	public void communityMessages() throws Exception {
		signUp("13900024061", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		signUp("13900024062", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 2));
		user("13900024063", "Dora");
		ok("Organization.applyOrganization", form("nOrganizationID", 2));
		// Both messages go from the admin of community 1 to the second user: type 1 is an
		// invitation and type 3 is an admin hand-over.
		message(1, "13900024062", 1, "13900024061", "Join Lake City Hiking Club");
		message(3, "13900024062", 1, "13900024061", "Become admin of Lake City Hiking Club");
		logIn("13900024062", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		// The filter button opens the message centre, whose community message row leads to the
		// messages list.
		AppDriver.tap(main, R.id.ibt_filter);
		Activity centre = AppDriver.follow(main, 5000);
		AdapterView<?> rows = list(centre, R.id.frag_moudle_all_list_lv);
		AppDriver.tapRow(rows, AppDriver.rowWith(rows, centre.getString(R.string.community_message)));
		Activity messages = AppDriver.follow(centre, 5000);
		AdapterView<?> ml = loaded(messages, R.id.frag_moudle_all_list_lv, "Become admin of Lake City Hiking Club");

		// Dora's request comes from her application to community 2, whose admin is the logged-in
		// user.
		ml.getAdapter().getView(row(ml, "Dora asks to join Pine Robotics Society"), null, ml).findViewById(R.id.item_community_message_bt_agree).performClick();
		AppDriver.waitFor(() -> orgs().isMember(2, id("13900024063")), 10000);
		ml.getAdapter().getView(row(ml, "Join Lake City Hiking Club"), null, ml).findViewById(R.id.item_community_message_bt_agree).performClick();
		AppDriver.waitFor(() -> orgs().isMember(1, id("13900024062")), 10000);
		AppDriver.waitFor(() -> row(ml, "OK: Dora joined Pine Robotics Society") >= 0 && row(ml, "You joined Lake City Hiking Club") >= 0, 10000);

		// Agreeing to the hand-over opens a confirm screen where the new admin types their own
		// phone and the SMS code.
		ml.getAdapter().getView(row(ml, "Become admin of Lake City Hiking Club"), null, ml).findViewById(R.id.item_community_message_bt_agree).performClick();
		Activity affirm = AppDriver.follow(messages, 5000);
		AppDriver.type(affirm, R.id.frag_community_transition_ed_manager_phone, "13900024062");
		AppDriver.tap(affirm, R.id.frag_community_transition_tv_send_vercode);
		AppDriver.waitFor(() -> ReplacementServer.latestSmsCode("13900024062") != null, 10000);
		AppDriver.type(affirm, R.id.frag_community_transition_tv_vercode, ReplacementServer.latestSmsCode("13900024062"));
		AppDriver.tap(affirm, R.id.frag_community_transition_btn_confirm);
		AppDriver.waitFor(() -> orgs().isAdmin(1, id("13900024062")), 10000);
		// The hand-over moves the admin role, so the sender no longer holds it.
		assertFalse(orgs().isAdmin(1, id("13900024061")));
		AppDriver.waitFor(() -> row(ml, "You are now admin of Lake City Hiking Club") >= 0, 10000);
	}

	/** C7: the member list from a community's page: invite (the users I follow, a search), remove a member. */
	@Test
	public void memberListInviteAndRemove() throws Exception {
		// Cora and Bert are signed up first. The admin then follows Cora, so she becomes an invite
		// candidate, and approves Bert's application by message id.
		user("13900024073", "Cora");
		user("13900024072", "Bert");
		signUp("13900024071", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		server.users.follow(id("13900024071"), id("13900024073"));
		logIn("13900024072", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 1));
		logIn("13900024071", "secret1");
		ok("Organization.setMemberStatus", form("nMsgID", server.table("org_messages").first(m -> true).getIntValue("nPushMsgID"), "nStatus", 1));
		Activity page = page(AppDriver.firstLaunch(), "Lake City Hiking Club");
		RecyclerView info = (RecyclerView) AppDriver.views(page.getWindow().getDecorView(), R.id.frag_community_page_info_crv).get(0);
		// The info list holds one row, and the member count in it opens the members list.
		AppDriver.waitFor(() -> AppDriver.rows(info).size() == 1, 10000);

		AppDriver.item(info, 0).findViewById(R.id.community_info_tv_member_count).performClick();
		Activity members = AppDriver.follow(page, 5000);
		RecyclerView ml = (RecyclerView) AppDriver.shown(members, R.id.frag_moudle_all_list_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(ml, "Bert") >= 0, 10000);
		assertTrue(AppDriver.rows(ml).get(AppDriver.rowWith(ml, "Bert")).contains(members.getString(R.string.community_member_text)));

		AppDriver.tap(members, R.id.header_add_llyt);
		Activity invite = AppDriver.follow(members, 5000);
		RecyclerView candidates = (RecyclerView) AppDriver.shown(invite, R.id.all_user_crv);
		AppDriver.waitFor(() -> AppDriver.rowWith(candidates, "Cora") >= 0, 10000);
		// Bert, a member the admin does not follow, is not among the invite candidates.
		assertEquals(-1, AppDriver.rowWith(candidates, "Bert"));
		AppDriver.tap(invite, R.id.rl_search_layout);
		Activity search = AppDriver.follow(invite, 5000);
		EditText box = (EditText) AppDriver.shown(search, R.id.frag_search_activity_et_search);
		box.setText("cor");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView found = (RecyclerView) AppDriver.shown(search, R.id.frag_search_act_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(found, "Cora") >= 0, 10000);

		// The right-hand top bar button opens the remove screen. Selecting Bert and confirming
		// takes him out of the community, while the admin stays.
		AppDriver.tap(members, R.id.ibt_top_bar_right);
		Activity remove = AppDriver.follow(members, 5000);
		RecyclerView dl = (RecyclerView) AppDriver.shown(remove, R.id.all_user_crv);
		AppDriver.waitFor(() -> AppDriver.rowWith(dl, "Bert") >= 0, 10000);
		AppDriver.item(dl, AppDriver.rowWith(dl, "Bert")).findViewById(R.id.item_user_layout).performClick();
		AppDriver.tap(remove, R.id.action_bar_tv_right);
		AppDriver.waitFor(() -> !orgs().isMember(1, id("13900024072")), 10000);
		assertTrue(orgs().isAdmin(1, id("13900024071")));
	}

	/** C8: Me > communities: the ones I joined and, on the second page, the ones I follow. */
	@Test
	public void myJoinedAndFollowedCommunities() throws Exception {
		signUp("13900024081", "secret1");
		ok("Organization.applyOrganization", form("nOrganizationID", 2));
		// Community 1 is only followed, with activity id 1, so it must appear on the followed page
		// and not on the joined page.
		ok("Organization.followOrganization", form("nOrganizationID", 1, "nActID", 1));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.community_rl);
		Activity mine = AppDriver.follow(main, 5000);
		// Both pages share one list id, so index 0 is the joined list and index 1 the followed
		// list; the followed list is only checked after the pager moves to it.
		List<View> lists = AppDriver.views(mine.getWindow().getDecorView(), R.id.frag_moudle_all_list_lv);
		AdapterView<?> joined = (AdapterView<?>) lists.get(0);
		AdapterView<?> followed = (AdapterView<?>) lists.get(1);
		AppDriver.waitFor(() -> AppDriver.rowWith(joined, "Pine Robotics Society") >= 0, 10000);
		assertEquals(-1, AppDriver.rowWith(joined, "Lake City Hiking Club"));

		((ViewPager) AppDriver.shown(mine, R.id.vp)).setCurrentItem(1);
		AppDriver.waitFor(() -> AppDriver.rowWith(followed, "Lake City Hiking Club") >= 0, 10000);
		assertEquals(-1, AppDriver.rowWith(followed, "Pine Robotics Society"));
	}
}
