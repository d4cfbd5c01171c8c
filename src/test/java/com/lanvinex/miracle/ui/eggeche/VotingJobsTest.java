package com.lanvinex.miracle.ui.eggeche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ActivityData;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** K5: the project vote of the seeded campaign. */
public class VotingJobsTest extends ServerTest {

	private static ListView list(Activity a, int id, String text) {
		AppDriver.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
				&& AppDriver.rowWith((ListView) a.findViewById(id), text) >= 0, 10000);
		return (ListView) a.findViewById(id);
	}

	private List<JSONObject> myVotes(int me) {
		return server.table("project_votes").where(v -> v.getIntValue("nUserID") == me);
	}

	/**
	 * K5: the school's projects (19 with come_type 3 and the campaign, as the old feed sent it, which
	 * nothing opens now), all projects from its top bar; a project's page (18) votes after a
	 * confirmation; the campaign's picture opens its introduction. Having voted for another project of the campaign, the server answers -2 and the
	 * vote moves only when the user confirms again (nType 1). The voters page lists the user.
	 */
	@Test
	public void votesForASchoolProjectAndMovesTheVote() throws Exception {
		signUp("13900002931", "secret1");
		JSONObject me = server.users.byMobile("86-13900002931");
		me.put("nAgencyID", 1);
		me.put("strNickName", "Vote Fan");
		int myId = me.getIntValue("nUserID");
		ok("Activity.voteActivityProject", form("nProjectID", 2, "nActivityID", 1, "nType", 0));
		logIn("13900002931", "secret1");
		ActivityData campaign = ok("Activity.getActivityList", form()).getActivityList().get(0);
		Bundle args = new Bundle();
		args.putInt(ProjectListFragment.COME_TYPE, ProjectListFragment.MY_SCHOOL);
		args.putSerializable(ProjectListFragment.DATA, campaign);
		Activity school = AppDriver.open(19, args);
		ListView projects = list(school, R.id.lv_my_involved, "Clean the lake shore");
		assertEquals(-1, AppDriver.rowWith(projects, "Robot for the library"));
		AppDriver.tapRow(projects, 0); // the campaign's picture: its introduction
		Activity intro = AppDriver.follow(school, 10000);
		assertEquals(context.getString(R.string.activity_introduce), ((TextView) intro.findViewById(R.id.tv_top_bar_title)).getText().toString());

		AppDriver.tap(school, R.id.bt_top_bar_right);
		Activity all = AppDriver.follow(school, 10000);
		list(all, R.id.lv_my_involved, "Robot for the library");
		assertTrue(AppDriver.rowWith((ListView) all.findViewById(R.id.lv_my_involved), "Clean the lake shore") >= 0);

		AppDriver.tapRow(projects, AppDriver.rowWith(projects, "Clean the lake shore"));
		Activity detail = AppDriver.follow(school, 10000);
		AppDriver.tap(detail, R.id.tv_vote);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice)).getText().toString()
						.startsWith(context.getString(R.string.vote_text4)), 10000);
		assertEquals(2, myVotes(myId).get(0).getIntValue("nProjectID"));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		TextView vote = (TextView) detail.findViewById(R.id.tv_vote);
		AppDriver.waitFor(() -> vote.getText().toString().equals(context.getString(R.string.activity_voted)), 10000);
		assertEquals(1, myVotes(myId).size());
		assertEquals(1, myVotes(myId).get(0).getIntValue("nProjectID"));

		AppDriver.tap(detail, R.id.tv_people);
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp)).getCurrentItem());
		list(detail, R.id.lv, "Vote Fan");
	}

	/** K9: the activity introduction page (81, which SubActivity hosts and nothing sends) shows its title and closes. */
	@Test
	public void activityIntroductionPage() throws Exception {
		Activity intro = AppDriver.open(81, new Bundle());
		assertEquals(context.getString(R.string.activity_intro), ((TextView) intro.findViewById(R.id.tv_top_bar_title)).getText().toString());
		AppDriver.tap(intro, R.id.bt_top_bar_back);
		assertTrue(intro.isFinishing());
	}
}
