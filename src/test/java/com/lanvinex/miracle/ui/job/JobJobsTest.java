package com.lanvinex.miracle.ui.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.JobListWithSpecialFragment;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** K1 and K2: the job screens, from the Discovery tab's "Jobs" entry (route jobSpecial, SubActivity 48). */
public class JobJobsTest extends ServerTest {

	/** Signs up, opens the Discovery tab and taps "Jobs": the job special page. */
	private Activity jobSpecial(String phone) throws Exception {
		signUp(phone, "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_discovery);
		ListView discovery = list(main, R.id.lv_discovery, "Jobs");
		AppDriver.tapRow(discovery, AppDriver.rowWith(discovery, "Jobs"));
		return AppDriver.follow(main, 10000);
	}

	/** The list with this id once a row shows text. */
	static ListView list(Activity a, int id, String text) {
		AppDriver.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
				&& AppDriver.rowWith((ListView) a.findViewById(id), text) >= 0, 10000);
		return (ListView) a.findViewById(id);
	}

	private static List<String> jobNames(ListView list) {
		List<String> out = new java.util.ArrayList<>();
		for (List<String> row : AppDriver.rows(list)) {
			for (String t : new String[] {"Junior Android developer", "Test intern", "Maths tutor"}) {
				if (row.contains(t)) {
					out.add(t);
				}
			}
		}
		return out;
	}

	private static void tapJob(Activity a, ListView list, String name) {
		AppDriver.tapRow(list, AppDriver.rowWith(list, name));
	}

	/**
	 * K1: the special page shows the hot jobs under the ad and topics; its "hot jobs" header opens
	 * every job (32); the search there (41) finds by keyword (46) and keeps the word in its history.
	 * A search with no keyword lists every job and adds nothing to the history.
	 */
	@Test
	public void hotJobsAllJobsAndKeywordSearch() throws Exception {
		Activity special = jobSpecial("13900002901");
		ListView hot = list(special, R.id.fragment_hot_jobs_list_lv, "Maths tutor");
		assertEquals(Arrays.asList("Maths tutor", "Junior Android developer"), jobNames(hot));

		hot.getAdapter().getView(2, null, hot).findViewById(R.id.fragment_jobs_hot_job_list_rlyt_top).performClick();
		Activity all = AppDriver.follow(special, 10000);
		assertEquals(Arrays.asList("Test intern", "Maths tutor", "Junior Android developer"), jobNames(list(all, R.id.lv, "Test intern")));

		AppDriver.tap(all, R.id.actionbar_ibt_search);
		Activity search = AppDriver.follow(all, 10000);
		AppDriver.type(search, R.id.et_key_word, "tutor");
		AppDriver.tap(search, R.id.bt_search);
		Activity found = AppDriver.follow(search, 10000);
		assertEquals(Arrays.asList("Maths tutor"), jobNames(list(found, R.id.lv, "Maths tutor")));
		ListView history = (ListView) search.findViewById(R.id.lv_search_history);
		assertTrue(AppDriver.rows(history).get(0).contains("tutor"));

		AppDriver.type(search, R.id.et_key_word, "");
		AppDriver.tap(search, R.id.bt_search);
		Activity everything = AppDriver.follow(search, 10000);
		assertEquals(3, jobNames(list(everything, R.id.lv, "Test intern")).size());
		assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
	}

	/**
	 * K1: the subscription page (36) needs one filter at least; a job type and a city picked from
	 * the synced dictionaries list the matching jobs (46) and the server keeps the search, which the
	 * page lists and deletes on a long press.
	 */
	@Test
	public void subscriptionFiltersSaveAndDeleteASearch() throws Exception {
		Activity special = jobSpecial("13900002902");
		AppDriver.tap(special, R.id.actionbar_ibt_right);
		Activity rss = AppDriver.follow(special, 10000);
		AppDriver.tap(rss, R.id.bt_subscrip);
		assertEquals(context.getString(R.string.error_job_no_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rss).getNextStartedActivity());

		AppDriver.tap(rss, R.id.rl_job_type);
		Activity types = AppDriver.follow(rss, 10000);
		tapJob(types, list(types, R.id.lv, "Internship"), "Internship");
		AppDriver.returnResult(rss, types);
		AppDriver.tap(rss, R.id.rl_city);
		Activity areas = AppDriver.follow(rss, 10000);
		tapJob(areas, list(areas, R.id.lv_province, "North Province"), "North Province");
		tapJob(areas, list(areas, R.id.lv_city, "Lake City"), "Lake City");
		AppDriver.returnResult(rss, areas);
		assertEquals("Lake City", ((TextView) rss.findViewById(R.id.tv_job_city)).getText().toString());
		AppDriver.tap(rss, R.id.bt_subscrip);
		Activity found = AppDriver.follow(rss, 10000);
		assertEquals(Arrays.asList("Test intern"), jobNames(list(found, R.id.lv, "Test intern")));
		AppDriver.waitFor(() -> server.table("job_searches").size() == 1, 10000);
		assertEquals(3, server.table("job_searches").all().get(0).getIntValue("nType"));
		assertEquals(2, server.table("job_searches").all().get(0).getIntValue("nAreaID"));

		AppDriver.tap(special, R.id.actionbar_ibt_right);
		Activity again = AppDriver.follow(special, 10000);
		ListView saved = list(again, R.id.lv, "Lake City");
		int row = AppDriver.rowWith(saved, "Lake City");
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> server.table("job_searches").size() == 0, 10000);
		AppDriver.waitFor(() -> AppDriver.rowWith(saved, "Lake City") < 0, 10000);
	}

	/** K1: a tap on the subscription page's filter header, off its filters, opens nothing. */
	@Test
	public void aTapOnTheFilterHeaderOpensNothing() throws Exception {
		Activity special = jobSpecial("13900002905");
		AppDriver.tap(special, R.id.actionbar_ibt_right);
		Activity rss = AppDriver.follow(special, 10000);
		shadowOf(rss).clearNextStartedActivities(); // only what the tap starts counts
		AppDriver.tapRow((ListView) rss.findViewById(R.id.lv), 0);
		assertNull(shadowOf(rss).getNextStartedActivity());
	}

	/**
	 * K2: a job's detail (31) applies once (Job.send); the company row opens the company page (42)
	 * with its jobs, the applied one marked, and its rows open their detail again.
	 */
	@Test
	public void jobDetailAppliesAndOpensTheCompany() throws Exception {
		Activity special = jobSpecial("13900002903");
		tapJob(special, list(special, R.id.fragment_hot_jobs_list_lv, "Maths tutor"), "Maths tutor");
		Activity detail = AppDriver.follow(special, 10000);
		List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("Pine Learning", "Maths tutor", "1.0K-2.0K", "Evening tutoring, two pupils.")));

		AppDriver.tap(detail, R.id.tv_send);
		TextView send = (TextView) detail.findViewById(R.id.tv_send);
		AppDriver.waitFor(() -> send.getText().toString().equals(context.getString(R.string.job_sended)), 10000);
		assertEquals(1, server.table("job_applications").size());
		assertEquals(3, server.table("job_applications").all().get(0).getIntValue("nPositionID"));
		assertFalse(send.isEnabled());

		AppDriver.tap(detail, R.id.enterprise_sammery);
		Activity company = AppDriver.follow(detail, 10000);
		ListView jobs = list(company, R.id.fragment_enterprise_summary_lv, "Maths tutor");
		assertTrue(AppDriver.rows(jobs).get(0).contains(context.getString(R.string.job_sended)));
		assertTrue(AppDriver.texts(company.getWindow().getDecorView()).contains("3 College Street, Pine City"));
		tapJob(company, jobs, "Maths tutor");
		Activity again = AppDriver.follow(company, 10000);
		assertEquals("Maths tutor", ((TextView) again.findViewById(R.id.tv_sub_name)).getText().toString());
		AppDriver.tap(again, R.id.tv_send);
		assertEquals(context.getString(R.string.job_error_sended), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("job_applications").size());
	}

	/** K1: a special topic's job list (nothing opens it: the route jobListSpecial is not routed) shows the topic's jobs under its name. */
	@Test
	public void specialTopicListsItsJobs() throws Exception {
		signUp("13900002904", "secret1");
		Bundle args = new Bundle();
		args.putString(JobListWithSpecialFragment.SPECIAL_ID_KEY, "2");
		Activity topic = AppDriver.host(JobListWithSpecialFragment.newInstance(args));
		assertEquals(Arrays.asList("Test intern", "Maths tutor"), jobNames(list(topic, R.id.lv, "Test intern")));
		assertEquals("Part-time and internships", ((TextView) topic.findViewById(R.id.actionbar_back_tv_title)).getText().toString());
	}
}
