package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.setting.SettingJobsTest;
import com.lanvinex.miracle.util.MiraclePrefs;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackAndBlacklistJobsTest extends ServerTest {

	/** I2: settings > feedback: text, a contact and a screenshot from the album are sent. */
	@Test
	public void sendsFeedbackWithAScreenshot() throws Exception {
		signUp("13900002851", "secret1");
		int me = server.users.byMobile("13900002851").getIntValue("nUserID");
		Activity feedback = openFeedback();

		sendWithAScreenshot(feedback);

		await(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feed_back_submit_success), ShadowToast.getTextOfLatestToast());
		JSONObject row = server.table("feedback").all().get(0);
		assertEquals(me, row.getIntValue("nUserID"));
		assertEquals("The map does not load", row.getString("content"));
		assertEquals("ann@example.com", row.getString("email"));
		byte[] image = server.files.get(row.getString("strImage").replaceAll(".*/files/(\\d+)/.*", "$1")).data;
		assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(image)).getWidth() > 0);
	}

	/** I2: a later feedback sent without a picture carries none, not the screenshot of the one before. */
	@Test
	public void laterFeedbackWithoutAPictureSendsNone() throws Exception {
		signUp("13900002856", "secret1");
		Activity settings = SettingJobsTest.openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_feedback);
		Activity first = AppDriver.follow(settings, 10000);
		sendWithAScreenshot(first);
		await(first::isFinishing);

		AppDriver.tap(settings, R.id.rl_setting_feedback);
		Activity second = AppDriver.follow(settings, 10000);
		AppDriver.type(second, R.id.feedback_content, "Thanks, it works now");
		AppDriver.type(second, R.id.feedback_call, "ann@example.com");
		AppDriver.tap(second, R.id.submit_feedback);
		await(second::isFinishing);
		assertEquals("", server.table("feedback").all().get(1).getString("strImage"));
	}

	/** I2: the page left while the feedback is still being sent: it is sent, and its success is still told. */
	@Test
	public void leavingWhileSendingStillTellsTheSuccess() throws Exception {
		signUp("13900002857", "secret1");
		Activity settings = SettingJobsTest.openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_feedback);
		ActivityController<? extends Activity> feedback = AppDriver.followController(settings, 10000);
		synchronized (server) { // the server answers once the page is gone
			AppDriver.type(feedback.get(), R.id.feedback_content, "The map does not load");
			AppDriver.type(feedback.get(), R.id.feedback_call, "ann@example.com");
			AppDriver.tap(feedback.get(), R.id.submit_feedback);
			feedback.get().onBackPressed();
			feedback.pause().stop().destroy();
		}
		await(() -> settings.getString(R.string.feed_back_submit_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.table("feedback").size());
	}

	/** I2 rules: no text, no contact, or a contact that is neither a phone number nor an e-mail address sends nothing. */
	@Test
	public void refusesFeedbackWithoutTextOrContact() throws Exception {
		signUp("13900002852", "secret1");
		Activity feedback = openFeedback();

		AppDriver.type(feedback, R.id.feedback_call, "13900002852");
		AppDriver.tap(feedback, R.id.submit_feedback);
		assertEquals(feedback.getString(R.string.input_feedback_content), ShadowToast.getTextOfLatestToast());

		AppDriver.type(feedback, R.id.feedback_content, "Please add dark mode");
		AppDriver.type(feedback, R.id.feedback_call, "");
		AppDriver.tap(feedback, R.id.submit_feedback);
		assertEquals(feedback.getString(R.string.input_contact), ShadowToast.getTextOfLatestToast());

		AppDriver.type(feedback, R.id.feedback_call, "call me");
		AppDriver.tap(feedback, R.id.submit_feedback);
		assertEquals(feedback.getString(R.string.input_right_contact), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(0, server.table("feedback").size());
	}

	/** I3: settings > blacklist lists the blocked user; unblocking removes the row and brings back the follow the block ended. */
	@Test
	public void unblocksAUserFromTheBlacklist() throws Exception {
		signUp("13900002854", "secret1");
		JSONObject other = server.users.byMobile("13900002854");
		other.put("strNickName", "Bo");
		signUp("13900002853", "secret1");
		int me = server.users.byMobile("13900002853").getIntValue("nUserID");
		int otherId = other.getIntValue("nUserID");
		server.users.follow(me, otherId);
		server.users.block(me, otherId);
		Activity settings = SettingJobsTest.openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_block);
		Activity blacklist = AppDriver.follow(settings, 10000);
		ListView list = (ListView) blacklist.findViewById(R.id.black_list_Lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Bo") == 0, 10000);
		int following = MiraclePrefs.getInt(blacklist, R.string.NewMiracle_nFollowCout);

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.black_list_item_unblock_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		await(() -> !server.users.blocked(me, otherId));
		assertTrue(server.users.follows(me, otherId));
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Bo") == -1, 10000);
		assertEquals(following + 1, MiraclePrefs.getInt(blacklist, R.string.NewMiracle_nFollowCout));
		assertTrue(AppDriver.texts(blacklist.getWindow().getDecorView()).contains(blacklist.getString(R.string.empty_black)));
	}

	/** I3: more than a page of blocked users; after the second page loads, a pull to refresh shows the first page again. */
	@Test
	public void refreshAfterTheSecondPageShowsTheFirst() throws Exception {
		signUp("13900002855", "secret1");
		int me = server.users.byMobile("13900002855").getIntValue("nUserID");
		for (int i = 0; i < 12; i++) {
			JSONObject u = server.users.create("139000028" + (60 + i), "secret1");
			u.put("strNickName", "Blocked " + i);
			server.users.block(me, u.getIntValue("nUserID"));
		}
		Activity settings = SettingJobsTest.openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_block);
		Activity blacklist;
		ListView list;
		int[] answers = {0};
		synchronized (server) { // the server answers nothing until the count below is in place
			blacklist = AppDriver.follow(settings, 10000);
			list = (ListView) blacklist.findViewById(R.id.black_list_Lv);
			list.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					answers[0]++;
				}
			});
		}
		// The screen asks for page 1 twice (at start and from its refresh indicator); a late second answer would replace page 2.
		AppDriver.waitFor(() -> answers[0] == 2, 10000);
		assertTrue(AppDriver.rowWith(list, "Blocked 2") >= 0); // newest first: 11 to 2
		BlackListFragment screen = DiscoveryDriver.fragment(blacklist, BlackListFragment.class);
		screen.onLoad();
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Blocked 0") >= 0, 10000);
		screen.onRefresh();
		AppDriver.waitFor(() -> AppDriver.rowWith(list, "Blocked 11") == 0 && AppDriver.rowWith(list, "Blocked 0") < 0, 10000);
	}

	/** Fills in text and a contact, picks a screenshot from the album and sends. */
	private void sendWithAScreenshot(Activity feedback) throws Exception {
		AppDriver.type(feedback, R.id.feedback_content, "The map does not load");
		AppDriver.type(feedback, R.id.feedback_call, "ann@example.com");
		AppDriver.tap(feedback, R.id.iv_job_pic);
		ShadowDialog.getLatestDialog().findViewById(R.id.get_pic_photo_album).performClick();
		AppDriver.pickPicture(feedback, picture(640, 480));
		AppDriver.tap(feedback, R.id.submit_feedback);
	}

	private Activity openFeedback() throws Exception {
		Activity settings = SettingJobsTest.openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_feedback);
		return AppDriver.follow(settings, 10000);
	}
}
