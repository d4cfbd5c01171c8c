package com.lanvinex.miracle.fragment.impl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.subscription.SubscriptionFragment;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

public class HomeFeedJobsTest extends ServerTest {

	/** A second account, named, that has posted one moment; returns its user id. */
	private int author(String phone, String name, String text) throws Exception {
		signUp(phone, "secret1");
		int id = Integer.parseInt(NetClient.getUserId());
		server.users.get(id).put("strNickName", name);
		post(text, 0);
		return id;
	}

	/** Opens the main screen's club tab and hands back its fragment. */
	private static ClubMainFragment openClubTab(Activity main) {
		AppDriver.tap(main, R.id.ll_bottom_bar_club);
		((MainActivity) main).getSupportFragmentManager().executePendingTransactions();
		return (ClubMainFragment) ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ClubMainFragment).findFirst().get();
	}

	/** A moment by the logged-in account, in that interest group (0: none). */
	private void post(String text, int classify) throws Exception {
		ok("News.addNews", form("nUserID", NetClient.getUserId(), "strContent", text, "nActViewType", 0, "nType", "0",
				"nClassifyID", classify, "file", picture(8, 6)));
	}

	/** Taps the home tab strip's tab at index. */
	public static void tab(Activity main, int index) {
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.frag_moment_tabs);
		strip.tabsContainer.getChildAt(index).performClick();
	}

	/** The home tab's first page of that type. */
	public static <T extends Fragment> T page(Activity main, Class<T> type) {
		return page(main, type, 0);
	}

	/** The home tab's n-th page of that type. */
	public static <T extends Fragment> T page(Activity main, Class<T> type, int n) {
		MomentFragment home = (MomentFragment) ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MomentFragment).findFirst().get();
		for (Fragment f : home.listFg) {
			if (type.isInstance(f) && n-- == 0) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** B1: the following tab shows the moments of whom I follow and a strip of users; "change" brings others. */
	@Test
	public void followingFeedShowsFollowedMomentsAndSuggestedUsers() throws Exception {
		int friend = author("13900002301", "Fiona", "Hello from a friend");
		author("13900002302", "Stan", "A stranger speaks");
		signUp("13900002303", "secret1");
		server.users.follow(Integer.parseInt(NetClient.getUserId()), friend);

		Activity main = AppDriver.firstLaunch();
		MyFriendGroupFragment feed = page(main, MyFriendGroupFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(feed.lvSubscription, "Hello from a friend") >= 0, 20000);
		assertEquals(-1, AppDriver.rowWith(feed.lvSubscription, "A stranger speaks"));
		assertTrue(AppDriver.rows(feed.lvSubscription).get(AppDriver.rowWith(feed.lvSubscription, "Hello from a friend"))
				.contains("Fiona"));
		GridView strip = (GridView) feed.getView().getRootView().findViewById(R.id.friend_group_gridview);
		assertEquals("[[Fiona]]", AppDriver.rows(strip).toString());

		// "Change" pages through the users worth following (pages of 2, from page 2, then round to 1).
		feed.getView().getRootView().findViewById(R.id.friend_group_bt_exchange).performClick();
		AppDriver.waitFor(() -> AppDriver.rows(strip).isEmpty(), 10000);
		feed.getView().getRootView().findViewById(R.id.friend_group_bt_exchange).performClick();
		AppDriver.waitFor(() -> AppDriver.rows(strip).toString().equals("[[Stan]]"), 10000);

		// With the suggestions header closed, the search header above it still opens the search.
		feed.lvSubscription.getAdapter().getView(1, null, feed.lvSubscription).findViewById(R.id.iv_delete).performClick();
		AppDriver.tapRow(feed.lvSubscription, 0);
		assertEquals("SearchActivity", AppDriver.follow(main, 5000).getClass().getSimpleName());
	}

	/** B2: the empty following tab leads to people to follow; following one is kept by the server. */
	@Test
	public void emptyFollowingTabLeadsToPeopleToFollow() throws Exception {
		int star = author("13900002311", "Star", "Look at me");
		server.users.get(star).put("nScore", 50);
		signUp("13900002312", "secret1");
		int me = Integer.parseInt(NetClient.getUserId());

		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.icon_btn_id);
		Activity people = AppDriver.follow(main, 10000);
		ListView talents = (ListView) people.findViewById(R.id.qiji_super_user_listview);
		AppDriver.waitFor(() -> talents.getVisibility() == View.VISIBLE && AppDriver.rowWith(talents, "Star") > 0, 10000);
		talents.getAdapter().getView(AppDriver.rowWith(talents, "Star"), null, talents).findViewById(R.id.tv_attention).performClick();

		AppDriver.waitFor(() -> server.users.follows(me, star), 10000);
		// The row now shows the greyed "followed" button.
		int grey = people.getResources().getColor(R.color.text_moment_gray);
		AppDriver.waitFor(() -> ((TextView) talents.getAdapter().getView(AppDriver.rowWith(talents, "Star"), null, talents)
				.findViewById(R.id.tv_attention)).getCurrentTextColor() == grey, 10000);
	}

	/** B3: the "all" tab lists everyone's moments; a moment's interest group shows on it and opens the group. */
	@Test
	public void allMomentsTabListsEveryMomentWithItsGroup() throws Exception {
		author("13900002321", "Ann", "Plain words");
		post("Sunset over the lake", 1);
		signUp("13900002322", "secret1");

		Activity main = AppDriver.firstLaunch();
		tab(main, 1);
		SubscriptionFragment all = page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, "Plain words") >= 0, 20000);
		int row = AppDriver.rowWith(all.lvSubscription, "Sunset over the lake");
		assertTrue(row < AppDriver.rowWith(all.lvSubscription, "Plain words"));
		View sunset = all.lvSubscription.getAdapter().getView(row, null, all.lvSubscription);
		assertTrue(AppDriver.texts(sunset).contains("Photography"));

		sunset.findViewById(R.id.act_moment_source_llyt).performClick();
		Activity group = AppDriver.follow(main, 10000);
		assertEquals(105, group.getIntent().getIntExtra("FragmentID", 0));
	}

	/** B4: the "+" screen picks the interest-group tabs; a group's tab then shows that group's moments. */
	@Test
	public void editTabsAddsInterestGroupFeeds() throws Exception {
		author("13900002331", "Ann", "Plain words");
		post("Sunset over the lake", 1);
		post("Ten laps", 2);
		signUp("13900002332", "secret1");

		Activity main = AppDriver.firstLaunch();
		ClassifyDao dao = DaoMasterManager.getInstance().getDaoSession().getClassifyDao();
		int all = server.table("categories").count(c -> true);
		AppDriver.waitFor(() -> dao.count() == all, 10000);
		AppDriver.tap(main, R.id.add_classify_layout);
		Activity edit = AppDriver.follow(main, 10000);
		GridView chosen = (GridView) edit.findViewById(R.id.selected_classify_gv);
		GridView others = (GridView) edit.findViewById(R.id.select_classify_gv);
		// The four fixed tabs, then the groups; tapping a group moves it to the others. Keep Photography.
		AppDriver.waitFor(() -> chosen.getAdapter().getCount() == 4 + all, 10000);
		while (chosen.getAdapter().getCount() > 5) {
			AppDriver.tapRow(chosen, AppDriver.rowWith(chosen, "Photography") == 4 ? 5 : 4);
		}
		assertEquals("[Photography]", AppDriver.rows(chosen).get(4).toString());
		assertEquals(all - 1, others.getAdapter().getCount());
		AppDriver.tap(edit, R.id.edit_complete);
		AppDriver.waitFor(edit::isFinishing, 10000);

		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.frag_moment_tabs);
		AppDriver.waitFor(() -> strip.tabsContainer.getChildCount() == 4, 10000);
		assertEquals("[Photography]", AppDriver.texts(strip.tabsContainer.getChildAt(3)).toString());
		tab(main, 3);
		SubscriptionFragment photos = page(main, SubscriptionFragment.class, 1);
		AppDriver.waitFor(() -> photos.lvSubscription != null
				&& AppDriver.rowWith(photos.lvSubscription, "Sunset over the lake") >= 0, 20000);
		assertEquals(-1, AppDriver.rowWith(photos.lvSubscription, "Ten laps"));
		assertEquals(-1, AppDriver.rowWith(photos.lvSubscription, "Plain words"));
		assertEquals(1, dao.queryBuilder().where(ClassifyDao.Properties.isselected.eq(0)).count());
	}

	/** B4: the tabs edited while the club tab is open: the club tab takes the chosen groups after its own two. */
	@Test
	public void editTabsWithTheClubTabOpen() throws Exception {
		signUp("13900002333", "secret1");
		Activity main = AppDriver.firstLaunch();
		ClassifyDao dao = DaoMasterManager.getInstance().getDaoSession().getClassifyDao();
		int all = server.table("categories").count(c -> true);
		AppDriver.waitFor(() -> dao.count() == all, 10000);
		AppDriver.tap(main, R.id.add_classify_layout);
		Activity edit = AppDriver.follow(main, 10000);
		ClubMainFragment club = openClubTab(main);
		GridView chosen = (GridView) edit.findViewById(R.id.selected_classify_gv);
		AppDriver.waitFor(() -> chosen.getAdapter().getCount() == 4 + all, 10000);
		AppDriver.tap(edit, R.id.edit_complete);
		AppDriver.waitFor(edit::isFinishing, 10000);

		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) club.getView().findViewById(R.id.frag_moment_tabs);
		AppDriver.waitFor(() -> strip.tabsContainer.getChildCount() == 2 + all, 10000);
		assertTrue(club.listFg.get(2) instanceof SubscriptionFragment);
	}

	/** The club tab's message button marks a pending community notice read too: the next refresh keeps the dot off. */
	@Test
	public void clubMessageButtonClearsTheCommunityDot() throws Exception {
		signUp("13900002334", "secret1");
		Activity main = AppDriver.firstLaunch();
		View club = openClubTab(main).getView();
		MiraclePrefs.putString(main, R.string.notify_community, "2");
		EventBus.getDefault().post(new LevelEvent(0));
		View dot = club.findViewById(R.id.v_point);
		AppDriver.waitFor(() -> dot.getVisibility() == View.VISIBLE, 10000);
		club.findViewById(R.id.ibt_filter).performClick();
		AppDriver.follow(main, 10000);
		EventBus.getDefault().post(new LevelEvent(0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	/** B5: the groups tab lists the groups; a group shows its moments and can be joined; then it is among mine. */
	@Test
	public void groupsTabOpensAGroupFeedToJoin() throws Exception {
		author("13900002341", "Ann", "Plain words");
		post("Ten laps", 2);
		signUp("13900002342", "secret1");
		int me = Integer.parseInt(NetClient.getUserId());

		Activity main = AppDriver.firstLaunch();
		tab(main, 2);
		RecommendGroupFragment groups = page(main, RecommendGroupFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(groups.lvGroup, "Running") >= 0, 20000);
		AppDriver.tapRow(groups.lvGroup, AppDriver.rowWith(groups.lvGroup, "Running"));
		Activity group = AppDriver.follow(main, 10000);
		RecyclerView feed = (RecyclerView) group.findViewById(R.id.frag_group_lv);
		AppDriver.waitFor(() -> AppDriver.rows(feed).stream().anyMatch(r -> r.contains("Ten laps")), 20000);
		assertTrue(AppDriver.rows(feed).stream().noneMatch(r -> r.contains("Plain words")));

		AppDriver.tap(group, R.id.frag_act_attrention);
		AppDriver.waitFor(() -> server.table("group_members").count(m -> m.getIntValue("nUserID") == me
				&& m.getIntValue("nClassifyID") == 2) == 1, 10000);
		TextView join = (TextView) group.findViewById(R.id.frag_act_attrention);
		AppDriver.waitFor(() -> join.getText().toString().equals(group.getString(R.string.info_attention_no)), 10000);

		// My groups: the groups tab, refreshed, lists it with a "more" link to all of mine.
		group.finish();
		groups.backToTop();
		ListView mine = (ListView) groups.lvGroup.getAdapter().getView(1, null, groups.lvGroup)
				.findViewById(R.id.headview_my_group_list);
		AppDriver.waitFor(() -> mine.getVisibility() == View.VISIBLE && AppDriver.rowWith(mine, "Running") > 0, 10000);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.more_tv).performClick();
		Activity myGroups = AppDriver.follow(main, 10000);
		ListView list = (ListView) myGroups.findViewById(R.id.frag_individual_group_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Running") >= 0, 10000);
		assertEquals(-1, AppDriver.rowWith(list, "Photography"));
	}

	/** After a rotation the restored bottom-bar tabs are reused: Home shows, the Mine tab left open is hidden, none twice. */
	@Test
	public void rotationKeepsOneSetOfMainTabs() throws Exception {
		signUp("13900002714", "secret1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppDriver.tap(main.get(), R.id.ll_bottom_bar_mine);
		main.get().getSupportFragmentManager().executePendingTransactions();
		main.recreate();
		main.get().getSupportFragmentManager().executePendingTransactions();
		java.util.List<Fragment> tabs = new java.util.ArrayList<>(main.get().getSupportFragmentManager().getFragments());
		tabs.removeIf(f -> f == null);
		assertEquals(2, tabs.size());
		assertEquals(java.util.Collections.singletonList(MomentFragment.class),
				tabs.stream().filter(f -> !f.isHidden()).map(Object::getClass).collect(java.util.stream.Collectors.toList()));
	}
}
