/*
 * Drives the search screen against the test server. A shared setup signs up one user, who sets a
 * nick name, posts a moment and searches once; it then signs up a second user, who reaches search
 * from the Discovery tab. The tests type words and fire the box's search action. They follow the
 * result sections' links into lists and pages, then check the server's keyword rows and the
 * history list. Two tests build screens directly to check a people list opened with no word and a
 * rotation.
 */
package com.lanvinex.miracle.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job F1: global search from the Discovery tab, its hot words, history and "more" lists. */
public class SearchJobsTest extends ServerTest {

	/** Another user's name and moment, and the most searched word, then a second user opens search. */
	private SearchActivity openSearch() throws Exception {
		signUp("13900002711", "secret1");
		// The nick name is what the user section of the results shows later.
		ok("User.eituserinfo", form("strNickName", "Lakeside Lily"));
		ok("News.addNews", form("nType", 0, "strContent", "Sunrise over the lake"));
		// This search leaves the server one counted search for lake, which later shows as a hot
		// word and as the keyword row the tests read.
		ok("Search.allSearch", form("strKeyword", "lake"));
		signUp("13900002712", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_discovery);
		// The list must show both headers before the tap. Position 0 is the first header, and the
		// cast on the return line expects it to open the search screen.
		AppDriver.waitFor(() -> AppDriver.shown(main, R.id.lv_discovery) != null
				&& ((ListView) AppDriver.shown(main, R.id.lv_discovery)).getHeaderViewsCount() == 2, 10000);
		((ListView) AppDriver.shown(main, R.id.lv_discovery)).performItemClick(null, 0, 0);
		return (SearchActivity) AppDriver.follow(main, 10000);
	}

	private static void search(SearchActivity search, String word) {
		EditText box = (EditText) AppDriver.shown(search, R.id.frag_search_xet_search);
		// Setting the text and firing the search action does what the keyboard's search key would,
		// so the screen reads the word from the box.
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps a "more" link and returns the texts of the list it opens once they show the expected one. */
	private static List<String> more(SearchActivity search, View link, String expected) throws Exception {
		link.performClick();
		// follow returns the screen the tap started. The wait covers the list loading after it
		// opens, before its texts are read.
		Activity list = AppDriver.follow(search, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView()).contains(expected), 10000);
		return AppDriver.texts(list.getWindow().getDecorView());
	}

	@Test
	public void hotWordSearchShowsEverySectionItsMoreListsAndHistory() throws Exception {
		SearchActivity search = openSearch();
		AdapterView<?> hot = (AdapterView<?>) AppDriver.shown(search, R.id.hot_search_gridview);
		// The hot word grid holds lake because of the setup's search.
		AppDriver.tapRow(hot, "lake");

		AppDriver.waitFor(() -> search.currentTab == SearchActivity.TAB_RESULT, 10000);
		View result = search.getWindow().getDecorView();
		AppDriver.waitFor(() -> AppDriver.texts(result).contains("Sunrise over the lake"), 10000);
		assertTrue(AppDriver.texts(result).containsAll(Arrays.asList(
				"Lakeside Lily", "Spring lake hike", "Lake City Hiking Club", "Sunrise over the lake")));
		// The count is 2: one from the setup's search and one from this tap.
		assertEquals(2, server.table("search_keywords").first(r -> r.getString("strKeyword").equals("lake")).getIntValue("nCount"));

		View users = AppDriver.shown(result, R.id.search_user_result_gridview);
		// Besides the user it found, the people list's texts include the word lake itself.
		assertTrue(more(search, AppDriver.shown(users, R.id.search_more), "Lakeside Lily").contains("lake"));
		View activities = AppDriver.shown(result, R.id.search_activity_result_gridview);
		more(search, AppDriver.shown(activities, R.id.search_more), "Spring lake hike");
		View communities = AppDriver.shown(result, R.id.search_community_result_gridview);
		more(search, AppDriver.shown(communities, R.id.search_more), "Lake City Hiking Club");
		// A found activity, and a found community, opens its own page.
		AppDriver.tapRow((AdapterView<?>) activities, "Spring lake hike");
		Activity hike = AppDriver.follow(search, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(hike.getWindow().getDecorView()).contains("Spring lake hike"), 10000);
		AppDriver.tapRow((AdapterView<?>) communities, "Lake City Hiking Club");
		Activity club = AppDriver.follow(search, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(club.getWindow().getDecorView()).contains("Lake City Hiking Club"), 10000);
		// The moments' footer row opens all found moments.
		ListView moments = (ListView) AppDriver.shown(result, R.id.search_moment_result_listview);
		// The last position of the moments list is its footer row, not a moment.
		moments.performItemClick(null, moments.getCount() - 1, 0);
		Activity momentList = AppDriver.follow(search, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(momentList.getWindow().getDecorView()).contains("Sunrise over the lake"), 10000);

		// A word naming an interest group: the group row opens the group list.
		search(search, "run");
		AppDriver.waitFor(() -> search.currentTab == SearchActivity.TAB_RESULT, 10000);
		more(search, AppDriver.shown(result, R.id.search_group_rl), "Running");

		// Back on the first tab, the history lists both words, the latest first.
		search.onBackPressed();
		AppDriver.waitFor(() -> AppDriver.shown(search, R.id.frag_search_history_list_lv) != null, 10000);
		ListView history = (ListView) AppDriver.shown(search, R.id.frag_search_history_list_lv);
		// Both words are kept, and the latest one comes first.
		assertEquals(Arrays.asList("run", "lake"), Arrays.asList(
				history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
	}

	@Test
	public void blankWordSendsNothingAndUnknownWordShowsRecommendations() throws Exception {
		SearchActivity search = openSearch();
		// A word of spaces only gives the empty-word toast. The tab stays on the first one, and
		// the server still holds only the keyword row from the setup.
		search(search, "   ");
		assertEquals(search.getString(R.string.search_null_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(SearchActivity.TAB_MAIN, search.currentTab);
		assertEquals(1, server.table("search_keywords").count(r -> true));

		search(search, "xylophone");
		// A word that matches nothing still opens the results. They show recommendations,
		// including the setup user, under the sections' second titles.
		AppDriver.waitFor(() -> search.currentTab == SearchActivity.TAB_RESULT, 10000);
		View result = search.getWindow().getDecorView();
		AppDriver.waitFor(() -> AppDriver.texts(result).contains("Lakeside Lily"), 10000);
		assertTrue(AppDriver.texts(result).containsAll(Arrays.asList(
				search.getString(R.string.search_user_text2), search.getString(R.string.search_moments_text2))));
	}

	/** The people list opened without a word sends nothing, and the refresh it starts on opening ends. */
	@Test
	public void peopleListWithoutAWordStopsRefreshing() throws Exception {
		signUp("13900002714", "secret1");
		Activity people = AppDriver.open(101, null);
		// Running the main thread's pending work lets the refresh started on opening finish before
		// the check.
		ShadowLooper.idleMainLooper();
		assertFalse(((RefreshLoadLayout) people.findViewById(R.id.frag_search_user_list_p2rv)).isRefreshing());
	}

	/** After a rotation the restored search and result tabs are reused: one of each, only the search tab shown. */
	@Test
	public void rotationKeepsOneSearchAndOneResultTab() throws Exception {
		signUp("13900002713", "secret1");
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		// recreate rebuilds the screen as a rotation would. Its tabs must be reused from the saved
		// state, not added again.
		screen.recreate();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		// getFragments can hold null entries, so they are dropped before counting.
		List<android.support.v4.app.Fragment> tabs = new java.util.ArrayList<>(screen.get().getSupportFragmentManager().getFragments());
		tabs.removeIf(f -> f == null);
		assertEquals(2, tabs.size());
		assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
	}
}
