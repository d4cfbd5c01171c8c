/*
 * Drives the app against the replacement server to test adding coupon codes. The first test signs
 * in through WeChat and adds a code; the server first demands a verified phone, so the test
 * submits a wrong SMS code, then the right one. It then checks the coupon's details and goods,
 * marks it spent on the server and pages through the history. The second test has a phone account
 * submit an empty, an unknown and an expired code. The helpers read coupon rows straight from the
 * server table, so assertions see the server's state rather than the screen's.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.ReplacementServer;

/** Job H5: Me > coupons: add a code (a WeChat user binds a phone first), a coupon's details with its goods, the history. */
public class CouponJobsTest extends ServerTest {

	/**
	 * The add screen is left via the phone check: entering a code hands over to the verify screen
	 * before the coupon can be bound.
	 */
	@Test
	public void redeemAfterPhoneCheckThenDetailsAndHistory() throws Exception {
		Activity main = weChatUserToMain();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.coupon_rl);
		Activity coupons = AppDriver.follow(main, 10000);
		AppDriver.tap(coupons, R.id.icon_btn_id);
		Activity add = AppDriver.follow(coupons, 10000);
		AppDriver.type(add, R.id.frag_add_coupon_et_code, "BOOK10");
		AppDriver.tap(add, R.id.frag_add_coupon_tv_add);

		Activity verify = AppDriver.follow(add, 10000);
		AppDriver.type(verify, R.id.et_register_phone, "13900002611");
		AppDriver.tap(verify, R.id.register_tv_send_vercode);
		await(() -> ReplacementServer.latestSmsCode("13900002611") != null);
		// Always types a wrong code: if the sent code is "000000" it types "111111", otherwise
		// "000000".
		AppDriver.type(verify, R.id.et_version, "000000".equals(ReplacementServer.latestSmsCode("13900002611")) ? "111111" : "000000");
		AppDriver.tap(verify, R.id.bt_register);
		await(() -> context.getString(R.string.verification_code_text_cannot).equals(ShadowToast.getTextOfLatestToast()));
		// The rejected code must leave the coupon unbound, so its user id is still 0.
		assertEquals(0, coupon("BOOK10").getIntValue("nUserID"));
		AppDriver.type(verify, R.id.et_version, ReplacementServer.latestSmsCode("13900002611"));
		AppDriver.tap(verify, R.id.bt_register);
		// The add screen finishing is the sign that binding succeeded; only then are the user id
		// and phone checked on the server.
		await(add::isFinishing);
		int me = MiracleApp.getUserId(context);
		assertEquals(me, coupon("BOOK10").getIntValue("nUserID"));
		assertEquals("13900002611", server.users.get(me).getString("_mobile"));

		// Back on the coupons screen opened at the start, which must now list the bound coupon.
		ListView list = (ListView) waitShown(coupons, R.id.frag_individual_coupons_lv);
		await(() -> list.getAdapter() != null && AppDriver.rowWith(list, "10 off books") >= 0);
		AppDriver.tapRow(list, AppDriver.rowWith(list, "10 off books"));
		Activity detail = AppDriver.follow(coupons, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains("Pocket dictionary"), 10000);
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Book corner", "10 off books", "40.0")));

		// Set on the server row only, so the app learns of it only by reloading the list.
		coupon("BOOK10").put("_used", true); // spent in the web shop
		AppDriver.tap(detail, R.id.actionbar_back_bt);
		// Both screens are closed and the list reopened, forcing a fresh fetch that files BOOK10
		// under the unusable ones.
		AppDriver.tap(coupons, R.id.ibt_top_bar_back);
		AppDriver.tap(main, R.id.coupon_rl);
		Activity again = AppDriver.follow(main, 10000);
		ListView list2 = (ListView) waitShown(again, R.id.frag_individual_coupons_lv);
		// the add-a-code header, "unusable", the spent coupon, "history"
		await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 4);
		for (int i = 1; i <= 10; i++) { // ten newer spent coupons: BOOK10 is on the history's second page
			// Each clone keeps BOOK10's user id and its spent flag, so every copy is a spent
			// coupon of the same user.
			JSONObject k = (JSONObject) coupon("BOOK10").clone();
			k.put("nCouponID", 0);
			k.put("_code", "SPENT" + i);
			k.put("strCouponName", "Old deal " + i);
			server.table("coupons").insert(k);
		}
		// Per the count above, the last row is the history link; a fresh row view is built from
		// the adapter so its link can be clicked.
		int last = list2.getAdapter().getCount() - 1;
		list2.getAdapter().getView(last, null, list2).findViewById(R.id.item_text_flag_llyt_check_history).performClick();
		Activity history = AppDriver.follow(again, 10000);
		ListView old = (ListView) waitShown(history, R.id.frag_individual_coupons_lv);
		await(() -> old.getAdapter() != null && AppDriver.rowWith(old, "Old deal 10") >= 0);
		((RefreshLoadLayout) history.findViewById(R.id.frag_individual_coupons_rll)).loadData();
		await(() -> AppDriver.rowWith(old, "10 off books") >= 0);
		assertTrue(AppDriver.rowWith(old, "Old deal 10") >= 0); // the first page stays above the second
		// Entry 1 of the status labels is the text the spent coupon's row must carry.
		String used = context.getResources().getStringArray(R.array.coupon_status)[1];
		assertTrue(AppDriver.rows(old).get(AppDriver.rowWith(old, "10 off books")).contains(used));
	}

	/** A phone user adds no code, an unknown code, an expired one: each is refused and nothing is added. */
	@Test
	public void emptyUnknownOrExpiredCodeIsRefused() throws Exception {
		signUp("13900002612", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.coupon_rl);
		Activity coupons = AppDriver.follow(main, 10000);
		AppDriver.tap(coupons, R.id.icon_btn_id);
		Activity add = AppDriver.follow(coupons, 10000);

		// Nothing is typed, so the refusal toast comes from the app itself and is checked at once;
		// the other two refusals come back from the server and are awaited.
		AppDriver.tap(add, R.id.frag_add_coupon_tv_add);
		assertEquals(context.getString(R.string.input_coupon_code), ShadowToast.getTextOfLatestToast());
		AppDriver.type(add, R.id.frag_add_coupon_et_code, "NOPE42");
		AppDriver.tap(add, R.id.frag_add_coupon_tv_add);
		await(() -> "This coupon code is not valid".equals(ShadowToast.getTextOfLatestToast()));
		AppDriver.type(add, R.id.frag_add_coupon_et_code, "OLD3");
		AppDriver.tap(add, R.id.frag_add_coupon_tv_add);
		await(() -> "This coupon has expired".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(add.isFinishing());
		// No coupon row anywhere has gained a user.
		assertEquals(0, server.table("coupons").count(k -> k.getIntValue("nUserID") != 0));
	}

	/**
	 * Returns the first server row whose code matches.
	 */
	private JSONObject coupon(String code) {
		return server.table("coupons").first(k -> code.equals(k.getString("_code")));
	}

	/** The first launch, WeChat sign-in on the login screen, then the recommendation pages. */
	private static Activity weChatUserToMain() throws Exception {
		Activity login = AppDriver.firstLaunch();
		AppDriver.tap(login, R.id.iv_login_wechat);
		Activity recommend = AppDriver.follow(login, 20000);
		AppDriver.tap(recommend, R.id.frag_recommend_qj_talents_bt_next);
		AppDriver.tap(recommend, R.id.next_part_btn);
		// Keeps the button shown now, so the wait below ends only once a different next button,
		// the next page's, is shown.
		View groupNext = AppDriver.shown(recommend, R.id.next_part_btn);
		AppDriver.waitFor(() -> AppDriver.shown(recommend, R.id.next_part_btn) != null
				&& AppDriver.shown(recommend, R.id.next_part_btn) != groupNext, 10000);
		AppDriver.tap(recommend, R.id.next_part_btn);
		return AppDriver.follow(recommend, 20000);
	}

	/**
	 * Waits up to ten seconds for the view to be shown, then looks it up again, because the wait's
	 * own lookup is not kept.
	 */
	private static View waitShown(Activity a, int id) {
		AppDriver.waitFor(() -> AppDriver.shown(a, id) != null, 10000);
		return AppDriver.shown(a, id);
	}
}
