package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import org.junit.Test;

/** K8: the older comment-message list. */
public class OldMessageJobsTest extends ServerTest {

	/**
	 * K8: the comment messages (225, sent only by the old message hub, which nothing opens) list a
	 * comment on the user's moment; a row opens the moment.
	 */
	@Test
	public void commentMessagesListAndOpenTheMoment() throws Exception {
		signUp("13900002961", "secret1");
		ok("News.addNews", form("nType", 0, "strContent", "Sunrise over the lake"));
		signUp("13900002962", "secret1");
		ok("User.eituserinfo", form("strNickName", "Msg Fan"));
		ok("News.comment", form("nNewsID", 1, "strContent", "Lovely view"));
		logIn("13900002961", "secret1");
		Activity comments = AppDriver.open(225, new Bundle());
		ListView rows = (ListView) comments.findViewById(R.id.lv_my_involved);
		AppDriver.waitFor(() -> AppDriver.rowWith(rows, "Lovely view") >= 0, 10000);
		AppDriver.tapRow(rows, AppDriver.rowWith(rows, "Lovely view"));
		Intent moment = shadowOf(comments).getNextStartedActivity();
		assertEquals(1, moment.getIntExtra("FragmentID", 0));
	}

	/** K8 rule: pages after the first are fetched after the last message shown, and loading goes on to the last one. */
	@Test
	public void commentMessagesLoadEveryPage() throws Exception {
		signUp("13900002963", "secret1");
		ok("News.addNews", form("nType", 0, "strContent", "Sunrise over the lake"));
		signUp("13900002964", "secret1");
		for (int i = 1; i <= 25; i++) {
			ok("News.comment", form("nNewsID", 1, "strContent", "Comment " + i));
		}
		logIn("13900002963", "secret1");
		Activity comments = AppDriver.open(225, new Bundle());
		ListView rows = (ListView) comments.findViewById(R.id.lv_my_involved);
		RefreshLoadLayout layout = (RefreshLoadLayout) comments.findViewById(R.id.p2rv_my_involved);
		for (int shown : new int[] {10, 20, 25}) {
			if (shown > 10) {
				layout.loadData();
			}
			AppDriver.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == shown, 10000);
		}
		assertEquals(24, AppDriver.rowWith(rows, "Comment 1") - rows.getHeaderViewsCount());
	}
}
