package com.lanvinex.miracle.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.impl.main.MomentFragment;
import com.lanvinex.miracle.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopServer() {
		ReplacementServer.stop();
	}

	/** Jobs A1-A3: the first launch shows the guide and the login screen; registering logs in and reaches the home tab. */
	@Test
	public void firstLaunchRegistersLogsInAndOpensTheHomeTab() throws Exception {
		AppDriver.server();
		Activity login = AppDriver.firstLaunch();
		assertEquals("LoginActivity", login.getClass().getSimpleName());

		Activity main = AppDriver.registerToMain(login, "13900000001", "secret1");

		assertTrue(main instanceof MainActivity);
		int userId = MiracleApp.getUserId(main);
		assertTrue(userId > 0);
		assertEquals(userId, ReplacementServer.start().users.byMobile("86-13900000001").getIntValue("nUserID"));
		assertTrue(MiracleApp.isRecommended(main));
		assertNotNull(AppDriver.shown(main, R.id.iv_bottom_bar_main));
		assertTrue(((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MomentFragment && f.isVisible()));
	}
}
