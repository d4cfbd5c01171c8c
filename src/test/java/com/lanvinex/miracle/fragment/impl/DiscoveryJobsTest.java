/*
 * Drives the app through the discovery tab and the screens its links reach, against the fake
 * server from ServerTest. Each test seeds or edits server tables, signs a user up, launches the
 * main screen with AppDriver, then taps, shakes or follows links and waits up to ten seconds for a
 * view or a server table to reach the expected state. Most expected values are read back from the
 * same tables the app reads, so the assertions follow whatever the seeded data holds. The two
 * private helpers read a TextView's text and find the banner carousel's ViewPager.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.WebViewShareActivity;
import com.lanvinex.miracle.activity.impl.ShakeActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs D1-D4 and D10: the discovery hub, server links, shake for a job, the shop shake event, rankings. */
public class DiscoveryJobsTest extends ServerTest {

	/** D1: the tab shows the server's banners and its enabled menu entries in order; an entry opens its screen. */
	@Test
	public void discoveryShowsTheServerMenuAndOpensAnEntry() throws Exception {
		signUp("13900002501", "secret1");
		// Disabling one entry before launch lets the assertions below show that the menu filters
		// on nStatus rather than listing every row.
		server.table("functions").first(f -> "Market".equals(f.getString("strFunctionName"))).put("nStatus", 0);
		// The launch comes after the sign-up and the table edit, so the app reads the changed data
		// when it starts.
		Activity main = AppDriver.firstLaunch();

		ListView menu = DiscoveryDriver.open(main);

		// The expected menu is rebuilt from the server: only rows with nStatus 1, sorted ascending
		// by nOrder; assertEquals on lists checks order as well as content.
		List<JSONObject> enabled = server.table("functions").where(f -> f.getIntValue("nStatus") == 1);
		enabled.sort(Comparator.comparingInt(f -> f.getIntValue("nOrder")));
		List<String> expected = new ArrayList<>();
		enabled.forEach(f -> expected.add(f.getString("strFunctionName")));
		assertEquals(expected, DiscoveryDriver.entries(menu));
		assertFalse(DiscoveryDriver.entries(menu).contains("Market"));
		// Counting with an always-true predicate gives the total number of shares rows, and each
		// one is expected as one banner page.
		assertEquals(server.table("shares").count(s -> true), pager(menu).getAdapter().getCount());

		Activity experience = DiscoveryDriver.openEntry(main, "Experience");
		// The entry opens a new activity, and the test waits until its fragment's view shows a
		// seeded share title.
		ShareExperienceFragment list = DiscoveryDriver.await(experience, ShareExperienceFragment.class);
		AppDriver.waitFor(() -> AppDriver.texts(list.getView()).contains("Studying abroad: what I wish I knew"), 10000);
	}

	/** D2: a banner's url:// link opens its screen; Me > orders opens the shop's web page with the sign-in token. */
	@Test
	public void linksOpenScreensAndWebPages() throws Exception {
		signUp("13900002502", "secret1");
		// The nickname is set through the server API so that the ranking's own row can be
		// recognised by it.
		ok("User.eituserinfo", form("strNickName", "Ann Lee"));
		// Only banners whose link contains talentList are kept, so the first banner page is sure
		// to be that one.
		server.table("shares").removeWhere(b -> !b.getString("strShareUrl").contains("talentList"));
		Activity main = AppDriver.firstLaunch();
		ListView menu = DiscoveryDriver.open(main);
		View banner = pager(menu).getChildAt(0).findViewById(R.id.iv_discovery_header_view);
		banner.performClick();
		// follow waits for the activity the click started; the talent list host is expected.
		Activity ranking = AppDriver.follow(main, 10000);
		DiscoveryDriver.await(ranking, TalentListFragment.class);
		// D10 from the banner: the ranking is mine, so the day page shows my own row on top.
		TalentRankingDayFragment day = DiscoveryDriver.await(ranking, TalentRankingDayFragment.class);
		AppDriver.waitFor(() -> "Ann Lee".equals(text(day.getView(), R.id.frag_talent_ranking_day_ranking_nickname_)), 10000);

		// Switches to the Me tab before tapping its orders row.
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.orderlist_rl);
		Activity web = AppDriver.follow(main, 10000);
		assertTrue(web instanceof WebViewShareActivity);
		// The expected address is the server domain, the order list path and the encrypted core
		// token as strToken; it is checked on both the intent extra and the WebView's last loaded
		// URL, so the page must load exactly what it was handed.
		String expected = ServerUrls.getServerDomain() + "index.php/shop/order/orderlist.html?strToken=" + NetClient.encryptCoreToken();
		assertEquals(expected, web.getIntent().getStringExtra("url"));
		assertEquals(expected, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** D2 rules: a route without the values it needs opens nothing; a web page needs a signed-in user. */
	@Test
	public void linksWithoutWhatTheyNeedOpenNothing() throws Exception {
		// There is no sign-up here, so the first launch lands on the login screen and every link
		// below is tried with nobody signed in.
		Activity login = AppDriver.firstLaunch();
		for (String url : new String[] {"url://client.zun1/Shop.activity?type=0", "url://client.zun1/CampusLifeList?classifyid=4",
				"url://client.zun1/talentList?=abc", "url://client.zun1/NoSuchRoute?type=0", "url://client.zun1/OutStandingList"}) {
			// Each route must start no activity; passing the URL as the assertion message names
			// the link that failed.
			UrlNavigator.navigate(login, url);
			assertNull(url, shadowOf(login).getNextStartedActivity());
		}
		// A plain http link starts nothing without a signed-in user and shows the please-login
		// toast instead.
		UrlNavigator.navigate(login, "http://127.0.0.1/page.html");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(login.getString(R.string.please_login_text), ShadowToast.getTextOfLatestToast());
	}

	/** D2: a moment-list link with a category but no type opens that category's moments, as the category grid does. */
	@Test
	public void aMomentListLinkWithoutTypeOpensItsCategory() throws Exception {
		Activity login = AppDriver.firstLaunch();
		UrlNavigator.navigate(login, "url://client.zun1/SubscriptionList?classifyid=5&classifyname=Sports");
		// The extras of the started intent carry the fragment to show and its arguments.
		android.os.Bundle args = shadowOf(login).getNextStartedActivity().getExtras();
		assertEquals(59, args.getInt("FragmentID"));
		assertEquals(1285, args.getInt("moment_type"));
		// classify_id 5 comes straight from the link's classifyid value.
		assertEquals(5, args.getInt("classify_id"));
	}

	/** D3: shaking the phone on the shake page fetches a random job and shows it; the area 全部 (nAreaID 0) is any area. */
	@Test
	public void shakeShowsARandomJob() throws Exception {
		signUp("13900002504", "secret1");
		// The sensor setup happens before launch, as in every shake test in this class.
		DiscoveryDriver.accelerometer();
		Activity main = AppDriver.firstLaunch();
		Activity page = DiscoveryDriver.openEntry(main, "Shake");
		ShakeFragment shake = DiscoveryDriver.await(page, ShakeFragment.class);
		AppDriver.tap(page, R.id.frag_shake_shakespinner_city);
		// The area spinner opens a popup window; its province list is found on the application's
		// latest popup.
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_shake_fragment_province);
		AppDriver.tapRow(areas, context.getString(R.string.all_text));

		DiscoveryDriver.shake();

		TextView name = (TextView) shake.getView().findViewById(R.id.tv_job_name);
		// Waits until the job name is visible and matches some job's strPositionName; that job is
		// then looked up by the same name to compare its company.
		AppDriver.waitFor(() -> name.isShown() && server.table("jobs").first(j -> j.getString("strPositionName")
				.equals(name.getText().toString())) != null, 10000);
		JSONObject job = server.table("jobs").first(j -> j.getString("strPositionName").equals(name.getText().toString()));
		assertEquals(job.getString("strCompanyName"), text(shake.getView(), R.id.tv_company));

		// the job's button opens that job's detail page
		DiscoveryDriver.tap(shake, R.id.tv_job_salary);
		Activity detail = AppDriver.follow(page, 10000);
		// The detail screen must show the job's strDetail somewhere under its window.
		AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(job.getString("strDetail")), 10000);
	}

	/** D3 rule: when no job matches, the page says so instead of showing a job. */
	@Test
	public void shakeWithNoJobToFindSaysSo() throws Exception {
		signUp("13900002505", "secret1");
		// Emptying the jobs table makes sure the random-job request can find nothing.
		server.table("jobs").removeWhere(j -> true);
		DiscoveryDriver.accelerometer();
		Activity main = AppDriver.firstLaunch();
		ShakeFragment shake = DiscoveryDriver.await(DiscoveryDriver.openEntry(main, "Shake"), ShakeFragment.class);

		DiscoveryDriver.shake();

		TextView error = (TextView) shake.getView().findViewById(R.id.frag_shake_tv_error);
		AppDriver.waitFor(error::isShown, 10000);
		assertEquals("No job turned up this time, shake again later", error.getText().toString());
		// Besides the message, the job layout must stay hidden.
		assertFalse(shake.getView().findViewById(R.id.frag_shake_rlyt_job_s).isShown());
	}

	/** D4: the shop event: shake, win a prize, take it, and find it in the event's prize list. */
	@Test
	public void shopShakeWinsAndTakesAPrize() throws Exception {
		signUp("13900002506", "secret1");
		// The goods row at index 1 gets _chance 100 before launch; the shake below is then
		// expected to show Coffee voucher.
		server.table("shop_goods").get(1).put("_chance", 100);
		DiscoveryDriver.accelerometer();
		Activity main = AppDriver.firstLaunch();
		Activity event = DiscoveryDriver.openEntry(main, "Shake for prizes");
		// This entry opens ShakeActivity itself, not the generic host used by the other entries.
		assertTrue(event instanceof ShakeActivity);
		OngoingActivityFragment page = DiscoveryDriver.await(event, OngoingActivityFragment.class);
		assertEquals("Spring shake", text(page.getView(), R.id.actionbar_back_tv_title));

		DiscoveryDriver.shake();
		AppDriver.waitFor(() -> "Coffee voucher".equals(text(page.getView(), R.id.frag_act_ing_tv_shop_name)), 10000);

		DiscoveryDriver.tap(page, R.id.frag_act_ing_tv_get_shop);
		// Taking the prize asks first; the dialog's confirm button sends the claim.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		int me = MiracleApp.getUserId(main);
		// Waits for a shop_prizes row of this user with _claimed set, then for the confirming
		// toast.
		AppDriver.waitFor(() -> server.table("shop_prizes").first(p -> p.getIntValue("nUserID") == me
				&& p.getBooleanValue("_claimed")) != null, 10000);
		AppDriver.waitFor(() -> "Taken: Coffee voucher".equals(ShadowToast.getTextOfLatestToast()), 10000);

		DiscoveryDriver.tap(page, R.id.frag_act_ing_tv_check);
		// The check button opens the event's prize list, where the won voucher must appear.
		Activity prizes = AppDriver.follow(event, 10000);
		ActivityGoodsListFragment list = DiscoveryDriver.await(prizes, ActivityGoodsListFragment.class);
		ListView winners = (ListView) list.getView().findViewById(R.id.award_lv);
		AppDriver.waitFor(() -> DiscoveryDriver.rowShows(winners, "Coffee voucher"), 10000);

		// the link WinnerList?activityid=1 opens the same list, headed as a running event's prizes
		UrlNavigator.navigate(main, "url://client.zun1/WinnerList?activityid=1");
		ListView linked = (ListView) DiscoveryDriver.await(AppDriver.follow(main, 10000), ActivityGoodsListFragment.class)
				.getView().findViewById(R.id.award_lv);
		AppDriver.waitFor(() -> DiscoveryDriver.rowShows(linked, "Coffee voucher"), 10000);
		// On the linked list the voucher's row must carry the ongoing-award heading.
		assertEquals(context.getString(R.string.activity_ongoing_award_text),
				text(DiscoveryDriver.row(linked, "Coffee voucher"), R.id.head_item_text));
	}

	/** D4 rule: three shakes a day; after the last one the page offers no further shake. */
	@Test
	public void shopShakeStopsAfterTheDailyShakes() throws Exception {
		signUp("13900002507", "secret1");
		// Every goods row gets _chance 0, so each shake is expected to end with the not_lucky
		// message.
		server.table("shop_goods").all().forEach(g -> g.put("_chance", 0));
		DiscoveryDriver.accelerometer();
		Activity main = AppDriver.firstLaunch();
		OngoingActivityFragment page = DiscoveryDriver.await(DiscoveryDriver.openEntry(main, "Shake for prizes"),
				OngoingActivityFragment.class);
		View again = page.getView().findViewById(R.id.frag_act_ing_llyt_shake_again);
		int me = MiracleApp.getUserId(main);

		TextView error = (TextView) page.getView().findViewById(R.id.frag_act_ing_tv_error);
		// Three shakes: after the first two the test waits for the shake-again control and taps
		// it; after the third it does not.
		for (int i = 1; i <= 3; i++) {
			DiscoveryDriver.shake();
			AppDriver.waitFor(() -> error.isShown() && page.getString(R.string.not_lucky).equals(error.getText().toString()), 10000);
			if (i < 3) {
				AppDriver.waitFor(again::isShown, 10000);
				DiscoveryDriver.tap(page, R.id.frag_act_ing_tv_shake_again);
			}
		}
		// The server must have recorded exactly three shakes for this user.
		assertEquals(3, server.table("shop_shakes").count(s -> s.getIntValue("nUserID") == me));
		// After the third shake the shake-again control is hidden, and a fourth shake adds no
		// server row.
		assertFalse(again.isShown());
		DiscoveryDriver.shake();
		assertEquals(3, server.table("shop_shakes").count(s -> s.getIntValue("nUserID") == me));
	}

	/** D10: Me > points shows the talent ranking with my own row on top; the fans tab ranks by followers. */
	@Test
	public void rankingsShowTalentsAndFans() throws Exception {
		signUp("13900002508", "secret1");
		// getUserId returns the signed-in user's id as a string, so it is read right after each
		// sign-up, before the next one replaces it.
		int me = Integer.parseInt(NetClient.getUserId());
		signUp("13900002509", "secret1");
		int other = Integer.parseInt(NetClient.getUserId());
		server.users.get(me).put("strNickName", "Ann Lee");
		server.users.get(other).put("strNickName", "Bo Chen");
		// The second user follows the first and gains 30 points; the assertions below expect rank
		// 2 for me on the day page and rank 1 on the fans page.
		server.users.follow(other, me);
		server.users.addScore(other, 30);
		// Signs back in as the first user, since the second sign-up left the other user signed in.
		logIn("13900002508", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_llyt_integration);
		Activity ranking = AppDriver.follow(main, 10000);
		TalentListFragment talents = DiscoveryDriver.await(ranking, TalentListFragment.class);
		// Names are read back from the server records edited above, not from the literals.
		String myName = server.users.get(me).getString("strNickName");
		String otherName = server.users.get(other).getString("strNickName");

		TalentRankingDayFragment day = DiscoveryDriver.await(ranking, TalentRankingDayFragment.class);
		AppDriver.waitFor(() -> myName.equals(text(day.getView(), R.id.frag_talent_ranking_day_ranking_nickname_)), 10000);
		// My own row on top shows my rank, here 2.
		assertEquals("2", text(day.getView(), R.id.frag_talent_ranking_day_ranking_num_));
		ListView dayList = (ListView) day.getView().findViewById(R.id.frag_talent_ranking_day_lv_);
		AppDriver.waitFor(() -> DiscoveryDriver.rowShows(dayList, otherName), 10000);

		DiscoveryDriver.tap(talents, R.id.bt_fan_list);
		FanListFragment fans = DiscoveryDriver.await(ranking, FanListFragment.class);
		// The fans page puts my own row on top too, this time with rank 1.
		AppDriver.waitFor(() -> myName.equals(text(fans.getView(), R.id.frag_talent_ranking_day_ranking_nickname_)), 10000);
		assertEquals("1", text(fans.getView(), R.id.frag_talent_ranking_day_ranking_num_));
		assertTrue(DiscoveryDriver.rowShows((ListView) fans.getView().findViewById(R.id.frag_talent_ranking_day_lv_), otherName));
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView present under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search in child order, the root itself first; returns the first ViewPager found,
	 * or null when there is none.
	 */
	private static ViewPager pager(View root) {
		if (root instanceof ViewPager) {
			return (ViewPager) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ViewPager p = pager(((ViewGroup) root).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
