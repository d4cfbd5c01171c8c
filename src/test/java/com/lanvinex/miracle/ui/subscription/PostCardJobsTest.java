/*
 * Drives the post card screens of the running app against a local test server and checks the
 * server's postcards table after each step. Cards come in by direct server calls or by the UI, and
 * later checks read back the stored rows and their fields. The two private helpers open the card
 * editor on its first template and fill in the receiver's side, and each editor test calls them in
 * that order before sending. Waits are bounded by timeouts, and the one sending race is held open
 * by locking the table while the UI acts.
 */
package com.lanvinex.miracle.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PostCardActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.impl.PostCardPreviewFragment;
import com.lanvinex.miracle.fragment.impl.PostCardReverseFragment;
import com.lanvinex.miracle.fragment.impl.PostCardTempSelectFragment;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.DiscoveryDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs D5 and D6: browse and open post cards; make and send one. */
public class PostCardJobsTest extends ServerTest {

	/** D5: a card sent to me shows in the post card list and in Me > post cards; opening it there marks it read. */
	@Test
	public void postCardsListOpenAndMarkRead() throws Exception {
		// The sender of the card, made through the server call below before the receiver exists.
		signUp("13900002521", "secret1");
		ok("News.addPostCard", form("strToName", "Mia", "strToMobile", "13900002522", "nTemplateID", "1",
				"strContent", "See you in spring", "nProvinceID", "1", "strAddress", "2 Lake Road", "file", picture(80, 50)));
		// Sets the sender's nickname on the server afterwards, so the receiver's own list can show
		// "from Lin Hao".
		server.users.byMobile("86-13900002521").put("strNickName", "Lin Hao");
		// This mobile matches strToMobile above, so the account signed up last is the card's
		// receiver.
		signUp("13900002522", "secret1");
		Activity main = AppDriver.firstLaunch();
		Activity page = DiscoveryDriver.openEntry(main, "Post cards");
		PostCardFragment all = DiscoveryDriver.await(page, PostCardFragment.class);
		ListView cards = (ListView) all.getView().findViewById(R.id.lv);
		AppDriver.tapRow(cards, all.getString(R.string.post_to, "Mia"));
		// Opening the card's row starts a detail screen; follow waits up to 10 s for it.
		Activity card = AppDriver.follow(page, 10000);
		assertEquals("See you in spring", ((TextView) card.findViewById(R.id.tv_detail)).getText().toString());
		JSONObject sent = server.table("postcards").first(p -> "Mia".equals(p.getString("strToName")));
		// Opening the card from the discovery list leaves its status at 0, unlike opening it from
		// Me below.
		assertEquals(0, sent.getIntValue("nPostCardStatus"));

		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.postcard_rl);
		Activity mine = AppDriver.follow(main, 10000);
		ListView myCards = (ListView) mine.findViewById(R.id.frag_my_pager_postcard_lv);
		AppDriver.tapRow(myCards, mine.getString(R.string.post_from, "Lin Hao"));
		Activity opened = AppDriver.follow(mine, 10000);
		assertEquals("See you in spring", ((TextView) opened.findViewById(R.id.tv_detail)).getText().toString());
		// Polls the same row object read above, so the read mark must be stored on that object in
		// place.
		AppDriver.waitFor(() -> sent.getIntValue("nPostCardStatus") == 1, 10000);
	}

	/** D5: pulling up at the end of my only page of post cards asks for no page past the last; the cards stay. */
	@Test
	public void myLastPageOfPostCardsStaysOnPullUp() throws Exception {
		// A single card, so the list in Me has one page only.
		signUp("13900002531", "secret1");
		ok("News.addPostCard", form("strToName", "Mia", "strToMobile", "13900002532", "nTemplateID", "1",
				"strContent", "See you in spring", "nProvinceID", "1", "strAddress", "2 Lake Road", "file", picture(80, 50)));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.postcard_rl);
		Activity mine = AppDriver.follow(main, 10000);
		ListView myCards = (ListView) mine.findViewById(R.id.frag_my_pager_postcard_lv);
		String card = mine.getString(R.string.post_to, "Mia");
		AppDriver.scrollTo(myCards, card);
		RefreshLoadLayout more = (RefreshLoadLayout) mine.findViewById(R.id.p2rv);
		// Pull-up is triggered directly on the layout; the test then waits until it stops loading.
		more.loadData();
		AppDriver.waitFor(() -> !more.isLoading, 10000);
		assertTrue(more.isShown());
		// The one card is still listed, so the extra load cleared nothing.
		assertTrue(AppDriver.rowWith(myCards, card) >= 0);
	}

	/** D6: pick a template, a photo for the front, fill in the back with a wish from the list, preview and send. */
	@Test
	public void makeAndSendAPostCard() throws Exception {
		signUp("13900002523", "secret1");
		Activity main = AppDriver.firstLaunch();
		PostCardReverseFragment card = startCard(main);
		Activity maker = card.getActivity();

		DiscoveryDriver.tap(card, R.id.iv_pc_edit_template_add);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list);
		// Picks row 1 of the photo dialog; the assertion below shows that row starts a gallery
		// pick.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		Intent pick = shadowOf(maker).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds a 400 by 250 picture file back as the gallery's result.
		shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, 250))));

		fillBack(card, "Mia Wong", "2 Lake Road", "13900002524");
		DiscoveryDriver.tap(card, R.id.tv_edit_send_word);
		Activity words = AppDriver.follow(maker, 10000);
		AppDriver.tapRow((ListView) words.findViewById(R.id.lv_pc_sd_fragment_recommend), "Good luck with your exams!");
		// Hands the wish screen's answer back to the editor, which writes the chosen wish into the
		// content field.
		DiscoveryDriver.answer(maker, words);
		assertEquals("Good luck with your exams!", ((TextView) card.getView().findViewById(R.id.et_word_content)).getText().toString());

		// Flips the card and then taps the top bar's right button, which opens the preview.
		DiscoveryDriver.tap(card, R.id.tv_template_reverse);
		DiscoveryDriver.tap(card, R.id.tv_top_bar_right);
		PostCardPreviewFragment preview = DiscoveryDriver.await(maker, PostCardPreviewFragment.class);
		DiscoveryDriver.tap(preview, R.id.tv_top_bar_right);

		// Read before the wait so the stored card can be matched to this user.
		int me = MiracleApp.getUserId(main);
		AppDriver.waitFor(maker::isFinishing, 20000);
		JSONObject sent = server.table("postcards").first(p -> p.getIntValue("nUserID") == me);
		assertEquals("Mia Wong", sent.getString("strToName"));
		assertEquals("Good luck with your exams!", sent.getString("strContent"));
		// The server keeps the address and province under _address and _provinceId.
		assertEquals("2 Lake Road", sent.getString("_address"));
		assertEquals("13900002524", sent.getString("strToMobile"));
		assertEquals(1, sent.getIntValue("nTemplateID"));
		// The province id only has to be set; which one depends on the first row of the server's
		// list.
		assertTrue(sent.getIntValue("_provinceId") > 0);
		assertEquals(maker.getString(R.string.succ_send_post_card), ShadowToast.getTextOfLatestToast());
	}

	/** D6: leaving the preview while the card is still being sent: the card is sent and the editor stays open. */
	@Test
	public void leaveThePreviewWhileSending() throws Exception {
		signUp("13900002527", "secret1");
		PostCardReverseFragment card = startCard(AppDriver.firstLaunch());
		Activity maker = card.getActivity();
		fillBack(card, "Mia Wong", "2 Lake Road", "13900002524");
		((TextView) card.getView().findViewById(R.id.et_word_content)).setText("Happy holidays");
		DiscoveryDriver.tap(card, R.id.tv_template_reverse);
		DiscoveryDriver.tap(card, R.id.tv_top_bar_right);
		PostCardPreviewFragment preview = DiscoveryDriver.await(maker, PostCardPreviewFragment.class);
		// The table object doubles as the lock the server's reply waits on.
		backend.Table cards = server.table("postcards");
		synchronized (cards) { // the server's reply waits until the preview has slid out and detached
			DiscoveryDriver.tap(preview, R.id.tv_top_bar_right);
			maker.onBackPressed();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// A null activity proves the preview was detached before the lock is released.
			assertNull(preview.getActivity());
		}
		Thread main = Thread.currentThread();
		Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		// Exceptions thrown on this thread while the reply is handled are caught here instead of
		// failing silently.
		main.setUncaughtExceptionHandler((t, e) -> crash[0] = e); // what would end the app on a phone
		try {
			AppDriver.waitFor(() -> cards.size() == 1, 20000);
			// Waits a further 1.5 s after the card is stored, giving the late reply time to reach
			// the detached preview.
			long replied = System.currentTimeMillis() + 1500;
			AppDriver.waitFor(() -> System.currentTimeMillis() > replied, 5000);
		} finally {
			// Restored in finally so later tests keep the old handler even if a wait times out.
			main.setUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
		// Sending from a detached preview must not close the editor.
		assertFalse(maker.isFinishing());
	}

	/** D6: a school picked in one province is dropped when another province is picked. */
	@Test
	public void anotherProvinceDropsTheSchool() throws Exception {
		signUp("13900002528", "secret1");
		PostCardReverseFragment card = startCard(AppDriver.firstLaunch());
		Activity maker = card.getActivity();
		fillBack(card, "Mia Wong", "2 Lake Road", "13900002524");
		DiscoveryDriver.tap(card, R.id.rl_school);
		Activity schools = AppDriver.follow(maker, 10000);
		ListView schoolList = (ListView) schools.findViewById(R.id.lv_agency);
		AppDriver.waitFor(() -> schoolList.getChildCount() > 0, 10000);
		schoolList.performItemClick(schoolList.getChildAt(0), 0, 0);
		DiscoveryDriver.answer(maker, schools);
		DiscoveryDriver.tap(card, R.id.rl_province);
		Activity provinces = AppDriver.follow(maker, 10000);
		ListView provinceList = (ListView) provinces.findViewById(R.id.lv_province);
		// More than one row is needed because row 1, not the row 0 fillBack picked, makes this a
		// different province.
		AppDriver.waitFor(() -> provinceList.getChildCount() > 1, 10000);
		// Passes the adapter's id for row 1 so the click carries the same id a real tap would.
		provinceList.performItemClick(provinceList.getChildAt(1), 1, provinceList.getItemIdAtPosition(1));
		DiscoveryDriver.answer(maker, provinces);

		((TextView) card.getView().findViewById(R.id.et_word_content)).setText("Happy holidays");
		DiscoveryDriver.tap(card, R.id.tv_template_reverse);
		DiscoveryDriver.tap(card, R.id.tv_top_bar_right);
		DiscoveryDriver.tap(DiscoveryDriver.await(maker, PostCardPreviewFragment.class), R.id.tv_top_bar_right);
		AppDriver.waitFor(maker::isFinishing, 20000);
		// An agency id of 0 on the stored card shows the earlier school was cleared.
		assertEquals(0, server.table("postcards").first(p -> true).getIntValue("_toAgencyId"));
	}

	/** D6 rules: a card without a wish, or without an address, gets no preview and is not sent. */
	@Test
	public void aCardWithoutWishOrAddressIsNotSent() throws Exception {
		signUp("13900002525", "secret1");
		Activity main = AppDriver.firstLaunch();
		PostCardReverseFragment card = startCard(main);
		Activity maker = card.getActivity();

		// Filled in but no wish yet, so the first send is refused.
		fillBack(card, "Mia Wong", "2 Lake Road", "13900002524");
		DiscoveryDriver.tap(card, R.id.tv_template_reverse);
		DiscoveryDriver.tap(card, R.id.tv_top_bar_right);
		assertEquals(maker.getString(R.string.err_post_card_input_content), ShadowToast.getTextOfLatestToast());

		// Turns the card again so the back's fields can be edited for the second try.
		DiscoveryDriver.tap(card, R.id.tv_post_card_front_reverse);
		((TextView) card.getView().findViewById(R.id.et_word_content)).setText("Happy holidays");
		((TextView) card.getView().findViewById(R.id.et_address)).setText("");
		DiscoveryDriver.tap(card, R.id.tv_template_reverse);
		DiscoveryDriver.tap(card, R.id.tv_top_bar_right);
		assertEquals(maker.getString(R.string.error_post_card_recipients_address_detail_null), ShadowToast.getTextOfLatestToast());

		// Neither refusal opened the preview, and nothing reached the server.
		assertNull(DiscoveryDriver.fragment(maker, PostCardPreviewFragment.class));
		assertEquals(0, server.table("postcards").count(p -> true));
	}

	/** From the discovery tab: post cards, the publish button, the first template; the back side of the card shown. */
	private PostCardReverseFragment startCard(Activity main) throws Exception {
		Activity page = DiscoveryDriver.openEntry(main, "Post cards");
		PostCardFragment list = DiscoveryDriver.await(page, PostCardFragment.class);
		DiscoveryDriver.tap(list, R.id.post_card_flb_publish);
		Activity maker = AppDriver.follow(page, 10000);
		assertTrue(maker instanceof PostCardActivity);
		PostCardTempSelectFragment templates = DiscoveryDriver.await(maker, PostCardTempSelectFragment.class);
		DiscoveryDriver.tap(templates, R.id.ll_one_pc_st);
		PostCardReverseFragment card = DiscoveryDriver.await(maker, PostCardReverseFragment.class);
		// The template's content is loaded asynchronously; waits until the layout has at least one
		// child.
		AppDriver.waitFor(() -> ((ViewGroup) card.getView().findViewById(R.id.ll_pc_edit_template_content)).getChildCount() > 0, 10000);
		return card;
	}

	/** Turns the card over and fills in the receiver: name, province (picked from the list), address and phone. */
	private void fillBack(PostCardReverseFragment card, String name, String address, String phone) throws Exception {
		Activity maker = card.getActivity();
		DiscoveryDriver.tap(card, R.id.tv_post_card_front_reverse);
		// The flip must show the back and hide the front before its fields are typed into.
		assertTrue(card.getView().findViewById(R.id.ll_post_card_back).isShown());
		assertFalse(card.getView().findViewById(R.id.ll_post_card_front).isShown());
		((TextView) card.getView().findViewById(R.id.et_name)).setText(name);
		DiscoveryDriver.tap(card, R.id.rl_province);
		Activity provinces = AppDriver.follow(maker, 10000);
		ListView list = (ListView) provinces.findViewById(R.id.lv_province);
		// The province screen loads its list asynchronously, so both the adapter and a visible row
		// are awaited.
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
		// Always the first province, so every card made here shares it.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Returns the province screen's answer to the editor before the remaining fields are set.
		DiscoveryDriver.answer(maker, provinces);
		((TextView) card.getView().findViewById(R.id.et_address)).setText(address);
		((TextView) card.getView().findViewById(R.id.et_contact)).setText(phone);
	}
}
