/*
 * Runs the whole first launch without the ServerTest base, so it gets the server from
 * AppDriver.server() and stops it after each test. A talent is seeded before launch. Registration
 * from the login screen then goes through the recommendations to MainActivity. The test then
 * compares the server's users, group members and interests with what the screens chose. It also
 * checks that the local DAO database ends up with as many agencies and categories as the server.
 */
package com.lanvinex.miracle.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.impl.main.MomentFragment;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.testing.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ReplacementServer;

/**
 * The Robolectric runner provides the Android framework on the JVM, so activities and fragments
 * run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopServer() {
		// Ends the server that AppDriver.server() started in the test.
		ReplacementServer.stop();
	}

	/**
	 * Jobs A1-A3, A5 and A7: the first launch shows the guide and the login screen; registering logs in,
	 * the recommendations follow the suggested talent and join the picked groups and interests, and the
	 * home tab opens under its guide overlay with the dictionaries synced into the bundled database.
	 */
	@Test
	public void firstLaunchRegistersLogsInAndOpensTheHomeTab() throws Exception {
		// The talent exists before the app launches, so the recommendations can offer it; nScore
		// 50 is set on it before the app asks.
		ReplacementServer server = AppDriver.server();
		JSONObject talent = server.users.create("13900000002", "secret1");
		talent.put("strNickName", "Top Talent");
		talent.put("nScore", 50);
		Activity login = AppDriver.firstLaunch();
		assertEquals("LoginActivity", login.getClass().getSimpleName());

		Activity main = AppDriver.registerToMain(login, "13900000001", "secret1", true);

		assertTrue(main instanceof MainActivity);
		int userId = MiracleApp.getUserId(main);
		assertTrue(userId > 0);
		JSONObject me = server.users.byMobile("86-13900000001");
		assertEquals(userId, me.getIntValue("nUserID"));
		assertTrue(MiracleApp.isRecommended(main));
		assertEquals(1, me.getIntValue("nIsRecommended"));
		assertTrue(server.users.follows(userId, talent.getIntValue("nUserID")));
		// Group memberships must equal exactly the categories flagged isshow 1; ids() sorts both
		// sides, so the order of table rows does not matter.
		assertEquals(ids(server.table("categories").where(g -> g.getIntValue("isshow") == 1), "classifyid"),
				ids(server.table("group_members").where(m -> m.getIntValue("nUserID") == userId), "nClassifyID"));
		// The user's _interests must hold every interest id on the server, in ascending order.
		assertEquals(ids(server.table("interests").all(), "nID"), me.getJSONArray("_interests").toJavaList(Integer.class));

		assertNotNull(AppDriver.shown(main, R.id.iv_bottom_bar_main));
		assertTrue(((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MomentFragment && f.isVisible()));
		// Each of the four guide views is tapped in turn; after the last tap the v_shadow overlay
		// is no longer shown.
		for (int guide : new int[] {R.id.guide_1, R.id.guide_2, R.id.guide_3, R.id.guide_4}) {
			AppDriver.tap(main, guide);
		}
		assertNull(AppDriver.shown(main, R.id.v_shadow));

		DaoSession db = DaoMasterManager.getInstance().getDaoSession();
		// The dictionary sync runs asynchronously after login, so the wait lasts until both local
		// counts match the server tables.
		AppDriver.waitFor(() -> db.getAgencyDao().count() == server.table("agencies").size()
				&& db.getClassifyDao().count() == server.table("categories").size(), 10000);
		assertEquals("Lake City University", db.getAgencyDao().load(1L).getName());
	}

	/**
	 * Collects the int under key from each row and sorts the list ascending by natural order
	 * (sort(null)); for example, rows holding 3 and 1 give [1, 3]. A row without the key
	 * contributes 0, as getIntValue returns.
	 */
	private static List<Integer> ids(List<JSONObject> rows, String key) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject r : rows) {
			out.add(r.getIntValue(key));
		}
		out.sort(null);
		return out;
	}
}
