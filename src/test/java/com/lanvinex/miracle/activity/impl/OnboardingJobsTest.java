package com.lanvinex.miracle.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.register.LoginActivity;

import org.junit.Test;

public class OnboardingJobsTest extends ServerTest {

	/**
	 * A7 rules (the walk itself is in StartTest): a user who left the first-login recommendations gets
	 * them again at the next launch, and only them; back on their first page logs out.
	 */
	@Test
	public void unfinishedRecommendationsComeBackAtLaunchAndBackLogsOut() throws Exception {
		signUp("13900002501", "secret1");
		AppDriver.firstLaunch();

		Activity loading = AppDriver.launch();
		Activity recommend = AppDriver.follow(loading, 10000);
		assertTrue(recommend instanceof RecommendActivity);
		assertNull(shadowOf(loading).getNextStartedActivity());

		recommend.onBackPressed();
		Activity login = AppDriver.follow(recommend, 10000);
		assertTrue(login instanceof LoginActivity);
		assertEquals(0, MiracleApp.getUserId(login));
	}

	/** A7: the recommendations rebuilt after a rotation show their page once, not a new one over the restored one. */
	@Test
	public void recommendationsRebuiltAfterRotationShowOnePage() throws Exception {
		signUp("13900002511", "secret1");
		AppDriver.firstLaunch();
		Activity recommend = AppDriver.follow(AppDriver.launch(), 10000);
		org.robolectric.android.controller.ActivityController<RecommendActivity> again =
				org.robolectric.Robolectric.buildActivity(RecommendActivity.class, recommend.getIntent()).setup().recreate();
		assertEquals(1, ((android.view.ViewGroup) again.get().findViewById(com.lanvinex.miracle.R.id.recommend_content_framelayout)).getChildCount());
	}
}
