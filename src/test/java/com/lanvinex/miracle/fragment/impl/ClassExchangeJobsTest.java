package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;

/** K7: the class-exchange hub (which nothing opens), its hot articles (92) and the article page 98. */
public class ClassExchangeJobsTest extends ServerTest {

	/**
	 * K7: the hub shows the server's entries and hot articles; an entry follows its link (route
	 * OutStandingList, 93); "all hot topics" lists the articles (92), and one opens its page (95)
	 * with its text.
	 */
	@Test
	public void hubOpensEntriesAndHotArticles() throws Exception {
		signUp("13900002951", "secret1");
		Activity hub = AppDriver.host(ClassmateGroupFragment.getInstance(new Bundle())); // nothing opens it
		ViewGroup entries = (ViewGroup) hub.findViewById(R.id.lv_classmate_group_list_fragment);
		AppDriver.waitFor(() -> entries.getChildCount() > 2, 10000);
		entries.getChildAt(1).findViewById(R.id.item_classmate_iv).performClick(); // the first entry's picture: outstanding alumni
		assertEquals(93, shadowOf(hub).getNextStartedActivity().getIntExtra("FragmentID", 0));

		AppDriver.tap(hub, R.id.check_all_hot_topic);
		Activity articles = AppDriver.follow(hub, 10000);
		ViewGroup list = (ViewGroup) articles.findViewById(R.id.lv_classmate_article_list_fragment);
		DiscoveryDriver.tapIn(list, "Studying abroad: what I wish I knew", 0);
		Activity article = AppDriver.follow(articles, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(article.getWindow().getDecorView()).contains("Plan your budget a year ahead."), 10000);
	}

	/** K7: the article page 98 (which nothing sends) shows the article and sends a comment. */
	@Test
	public void articlePageTakesAComment() throws Exception {
		signUp("13900002952", "secret1");
		Bundle args = new Bundle();
		args.putInt(ArticleDetailFragment.DETAIL_ID, 1);
		Activity article = AppDriver.open(98, args);
		AppDriver.waitFor(() -> AppDriver.texts(article.getWindow().getDecorView()).contains("Start early and ask your seniors."), 10000);
		AppDriver.type(article, R.id.et_comment, "Thanks, very useful");
		AppDriver.tap(article, R.id.bt_send_comment);
		AppDriver.waitFor(() -> server.table("alumni_comments").size() == 1, 10000);
		assertEquals("Thanks, very useful", server.table("alumni_comments").all().get(0).getString("strCommentContent"));
		ViewGroup comments = (ViewGroup) article.findViewById(R.id.frag_share_experience_lv_detail);
		AppDriver.waitFor(() -> DiscoveryDriver.row(comments, "Thanks, very useful") != null, 10000);
	}
}
