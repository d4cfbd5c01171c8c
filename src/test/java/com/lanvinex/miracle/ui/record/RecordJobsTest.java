package com.lanvinex.miracle.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.base.SubActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ReplacementServer;

/** K6 (and K2's "my applications"): the older profile pages, which nothing opens now. */
public class RecordJobsTest extends ServerTest {

	private static AbsListView list(Activity a, int id, String text) {
		AppDriver.waitFor(() -> a.findViewById(id) != null && ((AbsListView) a.findViewById(id)).getAdapter() != null
				&& AppDriver.rowWith((AbsListView) a.findViewById(id), text) >= 0, 10000);
		return (AbsListView) a.findViewById(id);
	}

	/**
	 * K6: my record page (the old "me" tab) shows the profile and the newest moment; its rows open
	 * my moments (38), the activities I signed up for (23) and, K2, the jobs I applied for (22).
	 */
	@Test
	public void myRecordOpensMomentsActivitiesAndApplications() throws Exception {
		signUp("13900002941", "secret1");
		ok("User.eituserinfo", form("strNickName", "Record Keeper"));
		ok("News.addNews", form("nType", 0, "strContent", "Sunrise over the lake"));
		ok("Organization.activityApply", form("nActivityID", 1, "strContactor", "Keeper", "nMobile", "13900002941"));
		ok("Job.send", form("nPositionID", 3));
		logIn("13900002941", "secret1");
		Activity record = AppDriver.host(RecordFragment.getInstance(new Bundle())); // nothing opens the old "me" tab
		assertEquals("Record Keeper", ((TextView) record.findViewById(R.id.tv_info_name)).getText().toString());
		assertEquals("Sunrise over the lake", ((TextView) record.findViewById(R.id.tv_moment_detail)).getText().toString());

		AppDriver.tap(record, R.id.rl_my_moment);
		list(AppDriver.follow(record, 10000), R.id.lv, "Sunrise over the lake");
		AppDriver.tap(record, R.id.rl_activity);
		list(AppDriver.follow(record, 10000), R.id.lv_my_involved, "#Spring lake hike#");
		AppDriver.tap(record, R.id.rl_job);
		AbsListView applied = list(AppDriver.follow(record, 10000), R.id.lv_my_involved, "Maths tutor");
		assertTrue(AppDriver.rows(applied).get(0).contains(context.getString(R.string.job_sended)));
	}

	/** K6: my activities (23) left while they load, and the load then fails: the failure is still told, without a crash. */
	@Test
	public void myActivitiesLeftWhileTheirLoadFails() throws Exception {
		signUp("13900002944", "secret1");
		CountDownLatch hold = new CountDownLatch(1); // the page's request waits behind this task
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		Intent intent = new Intent(context, SubActivity.class).putExtra("FragmentID", 23);
		ActivityController<SubActivity> page = Robolectric.buildActivity(SubActivity.class, intent).setup();
		page.pause().stop().destroy();
		ReplacementServer.stop();
		hold.countDown();
		await(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * K6: another user's record page (nothing opens it) follows them; their moments open as a list
	 * (38) and, as the old moments grid (20, which nothing sends), as a grid.
	 */
	@Test
	public void otherRecordFollowsAndShowsTheirMoments() throws Exception {
		signUp("13900002942", "secret1");
		ok("User.eituserinfo", form("strNickName", "Lake Poster"));
		ok("News.addNews", form("nType", 0, "strContent", "Fog on the pier"));
		JSONObject poster = server.users.byMobile("86-13900002942");
		signUp("13900002943", "secret1");
		JSONObject me = server.users.byMobile("86-13900002943");
		Bundle args = new Bundle();
		args.putString(RecordOtherFragment.Record_Name, "Lake Poster");
		args.putInt(RecordOtherFragment.Record_NuserID, poster.getIntValue("nUserID"));
		Activity other = AppDriver.host(RecordOtherFragment.getInstance(args)); // nothing opens it
		TextView follow = (TextView) other.findViewById(R.id.tv_attention_or_edit);
		AppDriver.waitFor(() -> follow.getText().toString().equals(context.getString(R.string.info_attention_add)), 10000);
		assertEquals("Fog on the pier", ((TextView) other.findViewById(R.id.tv_moment_detail)).getText().toString());
		AppDriver.tap(other, R.id.tv_attention_or_edit);
		AppDriver.waitFor(() -> server.users.follows(me.getIntValue("nUserID"), poster.getIntValue("nUserID")), 10000);

		AppDriver.tap(other, R.id.rl_my_moment);
		list(AppDriver.follow(other, 10000), R.id.lv, "Fog on the pier");
		Bundle grid = new Bundle();
		grid.putInt(RecordMomentFragment.Other_User_ID, poster.getIntValue("nUserID"));
		Activity moments = AppDriver.open(20, grid); // nothing sends 20
		AbsListView tiles = (AbsListView) moments.findViewById(R.id.gv_info_dynamics);
		AppDriver.waitFor(() -> tiles.getAdapter().getCount() == 1, 10000);
		AppDriver.tapRow(tiles, 0);
		Intent detail = shadowOf(moments).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("FragmentID", 0));
	}
}
