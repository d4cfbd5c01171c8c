/*
 * Drives the app from Discovery into the club events screen and checks each user action against
 * the replacement server's tables: liking an event, signing up on its detail page, joining an
 * association and opening that association's page. Two helpers locate a shown list once a given
 * row text appears and build that row's view from the adapter, so that controls inside a row can
 * be clicked. Every step runs in order for one signed-up user, whose id is read once and later
 * compared with the stored sign-up. The test ends by stopping the server and pulling to refresh,
 * then checks that the loaded events are still listed.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.OrganizationModule;
import backend.ReplacementServer;

/** Job C15: the association (union) activities: list and like, detail and sign-up, the associations and one's page. */
public class UnionJobsTest extends ServerTest {

	/**
	 * The null check comes first, so the cast and the row search only run once a view with this id
	 * is shown; the same lookup then returns that list.
	 */
	private static ListView loaded(Activity a, int id, String text) {
		AppDriver.waitFor(() -> AppDriver.shown(a, id) != null && AppDriver.rowWith((ListView) AppDriver.shown(a, id), text) >= 0, 10000);
		return (ListView) AppDriver.shown(a, id);
	}

	/**
	 * Builds a new view for the matching row from the adapter, with no recycled view, so buttons
	 * inside it can be clicked without the row being on screen; only call it once the text is
	 * known to be listed.
	 */
	private static View row(ListView list, String text) {
		return list.getAdapter().getView(AppDriver.rowWith(list, text), null, list);
	}

	/** C15: Discovery > "Club events": like an event, sign up on its page; the associations: join one, open its page. */
	@Test
	public void unionActivitiesAndAssociations() throws Exception {
		signUp("13900024151", "secret1");
		// The signed-up user's id as a number, which is compared later with the nUserID stored for
		// the event sign-up.
		int me = Integer.parseInt(com.lanvinex.miracle.nets.NetClient.getUserId());
		Activity main = AppDriver.firstLaunch();
		DiscoveryDriver.open(main);
		Activity events = DiscoveryDriver.openEntry(main, "Club events");
		ListView list = loaded(events, R.id.lv_union_activity, "#Spring lake hike#");
		assertTrue(AppDriver.rowWith(list, "#Robot race night#") >= 0);

		// A like adds exactly one row to org_activity_likes, and the list row is then expected to
		// show the count 1.
		row(list, "#Spring lake hike#").findViewById(R.id.bt_tp_right).performClick();
		AppDriver.waitFor(() -> server.table("org_activity_likes").size() == 1, 10000);
		// The row's texts are read again on every check, so the wait ends only when the refreshed
		// row shows 1.
		AppDriver.waitFor(() -> AppDriver.rows(list).get(AppDriver.rowWith(list, "#Spring lake hike#")).contains("1"), 10000);

		row(list, "#Spring lake hike#").findViewById(R.id.ll_union_activity).performClick();
		Activity detail = AppDriver.follow(events, 5000);
		AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains("East gate"), 10000);
		// Signing up on the detail page stores one registration for the current user, and a toast
		// then confirms it.
		AppDriver.tap(detail, R.id.tv_vote);
		AppDriver.waitFor(() -> server.table("org_activity_regs").size() == 1, 10000);
		assertEquals(me, server.table("org_activity_regs").first(r -> true).getIntValue("nUserID"));
		AppDriver.waitFor(() -> "报名已提交".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// The right-hand top bar button of the events screen opens the associations list, which is
		// followed from the events activity.
		AppDriver.tap(events, R.id.bt_top_bar_right);
		Activity unions = AppDriver.follow(events, 5000);
		ListView associations = loaded(unions, R.id.lv, "Pine Robotics Society");
		row(associations, "Pine Robotics Society").findViewById(R.id.tv_item_union_state).performClick();
		// Tapping the state label of association 2 makes the user a member, and a toast confirms
		// the application.
		AppDriver.waitFor(() -> server.module(OrganizationModule.class).isMember(2, me), 10000);
		AppDriver.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()), 10000);

		row(associations, "Pine Robotics Society").findViewById(R.id.img_item_union_photo).performClick();
		Activity record = AppDriver.follow(unions, 5000);
		AppDriver.waitFor(() -> AppDriver.texts(record.getWindow().getDecorView()).contains("Pine Robotics Society"), 10000);
		assertTrue(AppDriver.texts(record.getWindow().getDecorView()).contains("Pine Institute of Technology"));

		// the network drops and the events list is pulled: the events stay
		ReplacementServer.stop();
		// With the server stopped, refreshing is set to true before onRefresh, so that the wait
		// below can see the failed refresh end while the rows that were already loaded stay in the
		// list.
		RefreshLoadLayout pull = (RefreshLoadLayout) AppDriver.shown(events, R.id.p2rv_union_activity);
		pull.setRefreshing(true);
		pull.onRefresh();
		AppDriver.waitFor(() -> !pull.isRefreshing(), 10000);
		assertTrue(AppDriver.rowWith(list, "#Spring lake hike#") >= 0);
	}
}
