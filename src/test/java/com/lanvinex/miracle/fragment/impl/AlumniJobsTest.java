/*
 * Drives the app's outstanding-alumni, experience-article, Friday-talk and campus-life pages end
 * to end against the replacement server that ServerTest provides, and checks both what the screens
 * show and which rows land in the server's tables. Each test signs up with its own phone number,
 * seeds or posts data through the server, then launches the app and walks its screens with
 * AppDriver and DiscoveryDriver. Each wait polls for up to ten seconds, because loads and posts
 * finish asynchronously. openInternshipArticle and text are shared helpers, and the tests depend
 * on no shared state between them.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.OutStandingClassmate;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import backend.Json;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs D7-D9: outstanding alumni, experience and Friday-talk articles with comments, campus life. */
public class AlumniJobsTest extends ServerTest {

	/** D7: the alumni list opens an alumnus; a like counts on the server and lifts them in the Top-10. */
	@Test
	public void alumniListDetailLikeAndRanking() throws Exception {
		signUp("13900002511", "secret1");
		// Nine extra alumni at agency 1 make the list long enough that the later ones only arrive
		// with a second page.
		for (int i = 3; i <= 11; i++) {
			server.table("alumni").insert(Json.of("nAlumniID", i, "strRealname", "Alumnus " + i, "nAgencyid", 1));
		}
		Activity main = AppDriver.firstLaunch();
		Activity page = DiscoveryDriver.openEntry(main, "Outstanding alumni");
		OutStandingClassmateFragment list = DiscoveryDriver.await(page, OutStandingClassmateFragment.class);
		ViewGroup rows = (ViewGroup) list.getView().findViewById(R.id.lv_classmate_outstanding_list_fragment);

		// page 2 of the list brings no second copy of the banners
		RefreshLoadLayout more = (RefreshLoadLayout) list.getView().findViewById(R.id.rfll_classmate_outstanding_list_fragment);
		// The banner indicator has to exist before page 2 is requested, so that the count at the
		// assertion below measures banners after a second load.
		AppDriver.waitFor(() -> list.getView().findViewById(R.id.item_classmate_banner_vpi) != null, 10000);
		ViewPagerIndicator banners = (ViewPagerIndicator) list.getView().findViewById(R.id.item_classmate_banner_vpi);
		// loadData asks for the next page; the wait after it only passes once isLoading drops back
		// to false.
		more.loadData();
		AppDriver.waitFor(() -> !more.isLoading, 10000);
		assertTrue(AppDriver.rowWith((RecyclerView) rows, "Alumnus 11") >= 0);
		// The banner pager should hold one page per row of the shares table, so a page 2 that
		// added the banners again would double this count.
		assertEquals(server.table("shares").size(), banners.getViewPager().getAdapter().getCount());
		((RecyclerView) rows).scrollToPosition(0);

		// The tapped alumnus is the one the like check below looks up with alumni ID 2.
		DiscoveryDriver.tapIn(rows, "Ben Hart", 0);
		Activity detailPage = AppDriver.follow(page, 10000);
		AlumniDetailFragment detail = DiscoveryDriver.await(detailPage, AlumniDetailFragment.class);
		assertTrue(text(detail.getView(), R.id.tv_name).endsWith("Ben Hart"));
		assertTrue(text(detail.getView(), R.id.tv_career).endsWith("Architect"));
		DiscoveryDriver.tap(detail, R.id.tv_top_bar_right);
		// The signed-in user's ID is read from the app itself, so the server lookup checks the
		// like under the same user the app sent.
		int me = MiracleApp.getUserId(main);
		// The top-bar text turns into the like count, so "1" means the server's answer has come
		// back and been shown.
		AppDriver.waitFor(() -> "1".equals(text(detail.getView(), R.id.tv_top_bar_right)), 10000);
		assertNotNull(server.table("alumni_likes").first(l -> l.getIntValue("nAlumniID") == 2 && l.getIntValue("nUserID") == me));
		// Once liked, the button stops taking taps, which keeps one user from liking the same
		// alumnus twice.
		assertFalse(detail.getView().findViewById(R.id.tv_top_bar_right).isClickable());

		((android.support.v7.widget.RecyclerView) rows).scrollToPosition(0);
		AppDriver.tap(page, R.id.ten_outstanding_classmate);
		OutStandingRankingFragment top = DiscoveryDriver.await(AppDriver.follow(page, 10000), OutStandingRankingFragment.class);
		ViewGroup ranking = (ViewGroup) top.getView().findViewById(R.id.lv_classmate_article_list_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(ranking, "Ben Hart") != null, 10000);
		// With the only like, this alumnus ranks first in the Top-10.
		assertEquals("1", text(DiscoveryDriver.row(ranking, "Ben Hart"), R.id.outstanding_ranking_num));
	}

	/** D7: an alumnus page opened with the alumnus alone (no separate ID) likes that alumnus. */
	@Test
	public void alumnusPassedWithoutIdTakesALike() throws Exception {
		signUp("13900002517", "secret1");
		OutStandingClassmate ben = new OutStandingClassmate();
		ben.setnAlumniID(2);
		ben.setStrRealname("Ben Hart");
		android.os.Bundle args = new android.os.Bundle();
		args.putParcelable(AlumniDetailFragment.OUTSTANDING_MODEL, ben);
		// The bundle carries only the parcelable alumnus and no separate ID extra, so the like has
		// to take nAlumniID 2 from the model.
		AlumniDetailFragment detail = DiscoveryDriver.await(AppDriver.open(85, args), AlumniDetailFragment.class);

		DiscoveryDriver.tap(detail, R.id.tv_top_bar_right);
		int me = MiracleApp.getUserId(context);
		AppDriver.waitFor(() -> server.table("alumni_likes").first(l -> l.getIntValue("nAlumniID") == 2
				&& l.getIntValue("nUserID") == me) != null, 10000);
	}

	/** D7: scrolled past the list's headers, the alumnus row on top keeps the divider drawn below it. */
	@Test
	public void alumniRowsKeepTheirDividersWhenScrolled() throws Exception {
		signUp("13900002516", "secret1");
		for (int i = 3; i <= 9; i++) {
			server.table("alumni").insert(Json.of("nAlumniID", i, "strRealname", "Alumnus " + i, "nAgencyid", 1));
		}
		Activity page = DiscoveryDriver.openEntry(AppDriver.firstLaunch(), "Outstanding alumni");
		OutStandingClassmateFragment list = DiscoveryDriver.await(page, OutStandingClassmateFragment.class);
		RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.lv_classmate_outstanding_list_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(rows, "Alumnus 9") != null, 10000);
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		// When the first visible child sits at adapter position 2 or later, the list is scrolled
		// past its headers and an alumnus row is at the top.
		AppDriver.waitFor(() -> rows.getChildLayoutPosition(rows.getChildAt(0)) >= 2, 10000);

		List<Float> dividers = new ArrayList<>();
		// This Canvas subclass records the top edge of every RectF passed to drawRect, so the
		// decoration draws into a list instead of onto pixels; draw calls of any other kind are
		// not recorded.
		rows.getItemDecorationAt(0).onDraw(new Canvas() {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				dividers.add(rect.top);
			}
		}, rows);
		// A divider drawn directly below a row has its top at that row's bottom, so the top
		// alumnus row must have a recorded divider at exactly its bottom.
		assertTrue(dividers.contains((float) rows.getChildAt(0).getBottom())); // the top row shown, an alumnus
	}

	/** D8: an experience article opens with its text; a comment is sent and stored, and can be liked; a Friday talk opens too. */
	@Test
	public void articlesOpenTakeCommentsAndLikes() throws Exception {
		signUp("13900002512", "secret1");
		Activity main = AppDriver.firstLaunch();
		ShareExperienceDetailFragment detail = openInternshipArticle(main);
		Activity detailPage = detail.getActivity();
		ViewGroup comments = (ViewGroup) detail.getView().findViewById(R.id.frag_share_experience_lv_detail);
		AppDriver.waitFor(() -> DiscoveryDriver.row(comments, "Start early and ask your seniors.") != null, 10000);

		((TextView) detail.getView().findViewById(R.id.et_comment)).setText("Thanks, this helped me");
		DiscoveryDriver.tap(detail, R.id.bt_send_comment);
		int me = MiracleApp.getUserId(main);
		AppDriver.waitFor(() -> server.table("alumni_comments").first(c -> c.getIntValue("nTopicID") == 1
				&& c.getIntValue("nUserID") == me && "Thanks, this helped me".equals(c.getString("strCommentContent"))) != null, 10000);
		AppDriver.waitFor(() -> DiscoveryDriver.row(comments, "Thanks, this helped me") != null, 10000);
		// The comment-count badge reads "1" once the new comment is the article's only one.
		assertEquals("1", text(detail.getView(), R.id.iv_comment_pic));

		DiscoveryDriver.tapIn(comments, "Thanks, this helped me", R.id.tv_user_like);
		AppDriver.waitFor(() -> server.table("alumni_comment_likes").count(l -> l.getIntValue("nUserID") == me) == 1, 10000);

		// all comments (96): page 2 brings the oldest comment, not the hot comments again
		for (int i = 1; i <= 10; i++) {
			// These ten comments are posted as requests instead of through the comment box, so the
			// all-comments list needs a second page before the first comment appears there.
			ok("Alumni.addComment", form("nTopicID", 1, "strContent", "Later comment " + i, "nIsReply", 0));
		}
		DiscoveryDriver.tap(detail, R.id.iv_comment_pic);
		Activity all = AppDriver.follow(detailPage, 10000);
		RecyclerView allList = (RecyclerView) all.findViewById(R.id.lv_classmate_all_comment_list_fragment);
		AppDriver.waitFor(() -> AppDriver.rowWith(allList, "Later comment 1") >= 0, 10000);
		RefreshLoadLayout more = (RefreshLoadLayout) all.findViewById(R.id.rfll_classmate_all_comment_list_fragment);
		more.loadData();
		AppDriver.waitFor(() -> !more.isLoading, 10000);
		// The helpful comment should appear in exactly two rows once page 2 has loaded; any other
		// count means page 2 repeated rows or left out the oldest comment.
		assertEquals(2, AppDriver.rows(allList).stream().filter(r -> r.contains("Thanks, this helped me")).count());

		Activity talks = DiscoveryDriver.openEntry(main, "Friday talk");
		FridayChatFragment talkList = DiscoveryDriver.await(talks, FridayChatFragment.class);
		// The Friday talk opens in the same detail fragment as an experience article, so the body
		// text below is checked in that fragment's list.
		DiscoveryDriver.tapIn((ViewGroup) talkList.getView().findViewById(R.id.frag_friday_lv_chat), "Friday talk: choosing a major", 0);
		ShareExperienceDetailFragment talk = DiscoveryDriver.await(AppDriver.follow(talks, 10000), ShareExperienceDetailFragment.class);
		AppDriver.waitFor(() -> DiscoveryDriver.row((ViewGroup) talk.getView().findViewById(R.id.frag_share_experience_lv_detail),
				"Three alumni on how they chose.") != null, 10000);
	}

	/** D8: a comment shows its writer's nick name, also when the writer has no photo, in both comment lists. */
	@Test
	public void aCommentShowsTheNameOfAWriterWithoutPhoto() throws Exception {
		signUp("13900002515", "secret1");
		// The user sets a nick name before commenting and never uploads a photo, so the row has to
		// show the name without a picture.
		ok("User.eituserinfo", form("strNickName", "Nora"));
		ok("Alumni.addComment", form("nTopicID", 1, "strContent", "Good advice", "nIsReply", 0));
		ShareExperienceDetailFragment detail = openInternshipArticle(AppDriver.firstLaunch());
		Activity detailPage = detail.getActivity();
		ViewGroup comments = (ViewGroup) detail.getView().findViewById(R.id.frag_share_experience_lv_detail);
		AppDriver.waitFor(() -> DiscoveryDriver.row(comments, "Good advice") != null, 10000);
		// The name is read from the row that holds the comment, not from anywhere else on the
		// page.
		assertEquals("Nora", text(DiscoveryDriver.row(comments, "Good advice"), R.id.tv_user_name));

		DiscoveryDriver.tap(detail, R.id.iv_comment_pic);
		RecyclerView allList = (RecyclerView) AppDriver.follow(detailPage, 10000).findViewById(R.id.lv_classmate_all_comment_list_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(allList, "Good advice") != null, 10000);
		// The all-comments list builds its rows separately, so the name is checked there as well.
		assertEquals("Nora", text(DiscoveryDriver.row(allList, "Good advice"), R.id.tv_user_name));
	}

	/** The experience article "How I found my first internship", opened from the discovery entry. */
	private static ShareExperienceDetailFragment openInternshipArticle(Activity main) throws Exception {
		// Shared by tests that start at the article page; throws if any step finds nothing.
		Activity page = DiscoveryDriver.openEntry(main, "Experience");
		ShareExperienceFragment list = DiscoveryDriver.await(page, ShareExperienceFragment.class);
		DiscoveryDriver.tapIn((ViewGroup) list.getView().findViewById(R.id.frag_share_experience_lv_chat), "How I found my first internship", R.id.item_layout);
		return DiscoveryDriver.await(AppDriver.follow(page, 10000), ShareExperienceDetailFragment.class);
	}

	/** D8 rule: a comment with no text is not sent; one of blanks only is refused by the server. */
	@Test
	public void aCommentWithNoTextIsNotKept() throws Exception {
		signUp("13900002513", "secret1");
		Activity main = AppDriver.firstLaunch();
		Activity page = DiscoveryDriver.openEntry(main, "Experience");
		ShareExperienceFragment list = DiscoveryDriver.await(page, ShareExperienceFragment.class);
		DiscoveryDriver.tapIn((ViewGroup) list.getView().findViewById(R.id.frag_share_experience_lv_chat), "How I found my first internship", R.id.item_layout);
		ShareExperienceDetailFragment detail = DiscoveryDriver.await(AppDriver.follow(page, 10000), ShareExperienceDetailFragment.class);

		// The first tap sends an empty field, which the app blocks before any request; the second
		// sends only blanks.
		DiscoveryDriver.tap(detail, R.id.bt_send_comment);
		((TextView) detail.getView().findViewById(R.id.et_comment)).setText("   ");
		DiscoveryDriver.tap(detail, R.id.bt_send_comment);

		// The test checks only the latest toast, so it is the text after the second, blank-only
		// tap.
		AppDriver.waitFor(() -> "Please write a comment".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Counting with a predicate that is always true asserts that the comment table has no
		// rows, so neither attempt was stored.
		assertEquals(0, server.table("alumni_comments").count(c -> true));
	}

	/** D9: campus life lists the school's moments of its category; the ranking orders schools by moments. */
	@Test
	public void campusLifeAndItsRanking() throws Exception {
		signUp("13900002514", "secret1");
		int me = MiracleApp.getUserId(context);
		// The user's agency is set on the server, and the new login makes the app fetch the
		// profile that now carries it.
		server.users.get(me).put("nAgencyID", 1);
		logIn("13900002514", "secret1");
		// The two moments differ only in nClassifyID (4 and 3), so the campus-life page must
		// filter by category and show just the first.
		ok("News.addNews", form("nType", "0", "strContent", "Sunrise over North Lake", "nClassifyID", "4"));
		ok("News.addNews", form("nType", "0", "strContent", "Board game night", "nClassifyID", "3"));
		Activity main = AppDriver.firstLaunch();
		Activity page = DiscoveryDriver.openEntry(main, "Campus life");
		CampusLifeFragment life = DiscoveryDriver.await(page, CampusLifeFragment.class);
		ViewGroup moments = (ViewGroup) life.getView().findViewById(R.id.crv_campus_life_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(moments, "Sunrise over North Lake") != null, 10000);
		assertNull(DiscoveryDriver.row(moments, "Board game night"));

		((android.support.v7.widget.RecyclerView) moments).scrollToPosition(0);
		AppDriver.tap(page, R.id.headview_campus_life_ranking);
		CampusRankingFragment ranking = DiscoveryDriver.await(AppDriver.follow(page, 10000), CampusRankingFragment.class);
		ViewGroup schools = (ViewGroup) ranking.getView().findViewById(R.id.lv_campus_ranking_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(schools, "Lake City University") != null, 10000);
		// With both moments from the user's school, it ranks first.
		assertEquals("1", text(DiscoveryDriver.row(schools, "Lake City University"), R.id.ritem_campus_ranking_ranking_num));
		// the number shown is the school's count of moments (nCounter), not its id
		assertEquals("2", text(DiscoveryDriver.row(schools, "Lake City University"), R.id.ritem_campus_ranking_tv_number));
	}

	/** D9: a tap on the picture of a campus-life picture moment with no link or video opens nothing. */
	@Test
	public void campusLifePictureTakesATap() throws Exception {
		signUp("13900002515", "secret1");
		server.users.get(MiracleApp.getUserId(context)).put("nAgencyID", 1);
		logIn("13900002515", "secret1");
		// The moment carries an 8 by 6 picture and no link or video.
		ok("News.addNews", form("nType", "0", "strContent", "Autumn leaves", "nClassifyID", "4", "file", picture(8, 6)));
		Activity page = DiscoveryDriver.openEntry(AppDriver.firstLaunch(), "Campus life");
		CampusLifeFragment life = DiscoveryDriver.await(page, CampusLifeFragment.class);
		ViewGroup moments = (ViewGroup) life.getView().findViewById(R.id.crv_campus_life_fragment);
		AppDriver.waitFor(() -> DiscoveryDriver.row(moments, "Autumn leaves") != null, 10000);
		org.robolectric.Shadows.shadowOf(page).clearNextStartedActivities(); // only what the tap starts counts
		DiscoveryDriver.tapIn(moments, "Autumn leaves", R.id.rl_pic);
		// A null next activity means the tap on the picture started nothing.
		assertNull(org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
	}

	/**
	 * Throws ClassCastException if the view under id is not a TextView, and a NullPointerException
	 * if root has no view with that id.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
