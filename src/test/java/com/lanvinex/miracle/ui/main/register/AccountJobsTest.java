/*
 * Exercises the login, WeChat sign-in, registration and password-reset screens from a first
 * launch. Each test checks the toasts the screens show and the server's users and sessions tables.
 * account() makes a server user that has already passed the recommendations, and logIn() fills the
 * login form and returns the activity it starts. A refusal is proven three ways: the toast text,
 * no started activity and a user id of 0 in the app. Refusals raised on the screen are asserted
 * right after the tap, while those that come from the server are awaited.
 */
package com.lanvinex.miracle.ui.main.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.util.MiraclePrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.ReplacementServer;

public class AccountJobsTest extends ServerTest {

	/**
	 * Returns the text of the most recent toast, so each check must read it right after the tap
	 * that should raise it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return context.getString(id);
	}

	/** An account made on the server that has been through the first-login recommendations. */
	private JSONObject account(String phone, String password) {
		JSONObject u = server.users.create(phone, password);
		// With this flag, logging in lands on MainActivity, as phoneAndPasswordLogIn asserts.
		u.put("nIsRecommended", 1);
		return u;
	}

	/**
	 * Types the phone and password, taps login and waits up to 20 seconds for the activity the
	 * login starts, which it returns.
	 */
	private static Activity logIn(Activity login, String phone, String password) throws Exception {
		AppDriver.type(login, R.id.et_login_phone, phone);
		AppDriver.type(login, R.id.et_login_password, password);
		AppDriver.tap(login, R.id.bt_login);
		return AppDriver.follow(login, 20000);
	}

	/** A3: a country code, phone and password on the login screen open the main screen in a new server session. */
	@Test
	public void phoneAndPasswordLogIn() throws Exception {
		JSONObject me = account("13900002201", "secret1");
		Activity login = AppDriver.firstLaunch();
		AppDriver.tap(login, R.id.act_login_rlyt_country); // the country codes of the bundled database
		Activity countries = AppDriver.follow(login, 10000);
		// Picking China from the bundled country list must set the login screen's code to +86.
		AppDriver.tapRow((ListView) countries.findViewById(R.id.frag_location_show_top_lv), "China");
		AppDriver.returnResult(login, countries);
		assertEquals("+86", ((TextView) login.findViewById(R.id.act_login_tv_country_num)).getText().toString());

		Activity main = logIn(login, "13900002201", "secret1");

		assertTrue(main instanceof MainActivity);
		assertTrue(login.isFinishing());
		assertEquals(me.getIntValue("nUserID"), MiracleApp.getUserId(main));
		// The server's sessions table holds a row for this user, so the login opened a session
		// there.
		assertEquals(me.getIntValue("nUserID"), server.table("sessions").first(r -> true).getIntValue("nUserID"));
	}

	/** A3 rules: an empty phone or password is refused on the screen, a wrong password by the server. */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		account("13900002202", "secret1");
		Activity login = AppDriver.firstLaunch();

		// The phone is left empty, so the phone check refuses the form before the password is
		// looked at.
		AppDriver.type(login, R.id.et_login_password, "secret1");
		AppDriver.tap(login, R.id.bt_login);
		assertEquals(text(R.string.error_phonenum_not_null), toast());
		AppDriver.type(login, R.id.et_login_phone, "13900002202");
		AppDriver.type(login, R.id.et_login_password, "");
		AppDriver.tap(login, R.id.bt_login);
		assertEquals(text(R.string.error_psw_not_null), toast());
		AppDriver.type(login, R.id.et_login_password, "secret2");
		AppDriver.tap(login, R.id.bt_login);
		// This refusal comes from the server, so it arrives asynchronously and is awaited instead
		// of read at once.
		AppDriver.waitFor(() -> "Wrong account or password".equals(toast()), 20000);

		// Nothing was started, the app holds no user id and the server opened no session.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, MiracleApp.getUserId(login));
		assertEquals(0, server.table("sessions").size());
	}

	/** A4: WeChat sign-in (U-Share stand-in) makes the account from the WeChat profile and opens the recommendations. */
	@Test
	public void weChatSignInMakesTheAccountAndOpensTheRecommendations() throws Exception {
		Activity login = AppDriver.firstLaunch();

		AppDriver.tap(login, R.id.iv_login_wechat);
		Activity next = AppDriver.follow(login, 20000);

		assertTrue(next instanceof RecommendActivity);
		// The new account is found by the _openid the sign-in stored; its nickname and gender come
		// from the WeChat profile.
		JSONObject me = server.users.accounts.first(u -> "1:wx-union-0001".equals(u.getString("_openid")));
		assertEquals("Test WeChat User", me.getString("strNickName"));
		assertEquals(1, me.getIntValue("nGender"));
		assertEquals(me.getIntValue("nUserID"), MiracleApp.getUserId(next));
	}

	/** A4: a WeChat account that has bound a phone signs in again; the app keeps the bound phone. */
	@Test
	public void weChatSignInKeepsTheBoundPhone() throws Exception {
		// The account already carries the same _openid, so the sign-in finds it instead of making
		// a new one, and the app keeps its phone in its preferences.
		account("13900002207", "secret1").put("_openid", "1:wx-union-0001");
		Activity login = AppDriver.firstLaunch();

		AppDriver.tap(login, R.id.iv_login_wechat);
		AppDriver.follow(login, 20000);

		assertEquals("13900002207", MiraclePrefs.getString(login, R.string.social_login_mobile));
	}

	/**
	 * A5 rules: registering needs the agreement, a phone number and a 6-12 character password; a wrong
	 * SMS code makes no account, and a number already registered gets no code.
	 */
	@Test
	public void registerRefusesAWrongSmsCode() throws Exception {
		account("13900002203", "secret1");
		Activity login = AppDriver.firstLaunch();
		AppDriver.tap(login, R.id.tv_login_register);
		Activity register = AppDriver.follow(login, 10000);

		AppDriver.tap(register, R.id.register_tv_send_vercode);
		// With no phone typed, sending a code is refused on the screen before any request.
		assertEquals(text(R.string.error_phonenum_not_null), toast());
		AppDriver.type(register, R.id.et_register_phone, "13900002203");
		AppDriver.tap(register, R.id.register_tv_send_vercode);
		// The already registered number is refused by the server, so the toast is awaited.
		AppDriver.waitFor(() -> "This mobile number is already registered".equals(toast()), 10000);

		AppDriver.type(register, R.id.et_register_phone, "13900002204");
		AppDriver.tap(register, R.id.register_tv_send_vercode);
		AppDriver.waitFor(() -> ReplacementServer.latestSmsCode("13900002204") != null, 10000);
		String code = ReplacementServer.latestSmsCode("13900002204");
		// Types a code that cannot be the real one: if the sent code is 000000 it types 000001,
		// otherwise 000000, so a sent 123456 makes it type 000000.
		AppDriver.type(register, R.id.et_version, code.equals("000000") ? "000001" : "000000");
		AppDriver.type(register, R.id.et_register_password, "secret1");
		AppDriver.tap(register, R.id.bt_register);
		// The agreement check comes first, before the password length; the next step shows that
		// five characters are too short.
		assertEquals(text(R.string.error_agree_list), toast());
		((CheckBox) AppDriver.shown(register, R.id.cb_register_notice_agree)).setChecked(true);
		AppDriver.type(register, R.id.et_register_password, "12345");
		AppDriver.tap(register, R.id.bt_register);
		assertEquals(text(R.string.info_error_register_password_last_six), toast());
		AppDriver.type(register, R.id.et_register_password, "secret1");
		AppDriver.tap(register, R.id.bt_register);
		// Only the server can tell the code is wrong, so this toast is awaited.
		AppDriver.waitFor(() -> "Wrong or expired verification code".equals(toast()), 20000);

		// No user exists for the number and nothing was started, so the wrong code made no
		// account.
		assertNull(server.users.byMobile("13900002204"));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(0, MiracleApp.getUserId(register));
	}

	/** A6: the SMS code resets a forgotten password (a wrong code changes nothing); the new one logs in. */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		JSONObject me = account("13900002205", "secret1");
		Activity login = AppDriver.firstLaunch();
		AppDriver.tap(login, R.id.tv_login_forget_pwd);
		Activity forget = AppDriver.follow(login, 10000);

		AppDriver.type(forget, R.id.et_phone_register_forget, "13900002205");
		AppDriver.tap(forget, R.id.tv_send_vercode);
		AppDriver.waitFor(() -> ReplacementServer.latestSmsCode("13900002205") != null, 10000);
		String code = ReplacementServer.latestSmsCode("13900002205");
		// Uses the same trick as registration to type a code that surely differs from the one
		// sent.
		AppDriver.type(forget, R.id.et_vercode_register_forget, code.equals("000000") ? "000001" : "000000");
		AppDriver.type(forget, R.id.et_psw_register_forget, "newpass1");
		AppDriver.type(forget, R.id.et_psw_again_register_forget, "newpass1");
		AppDriver.tap(forget, R.id.btn_submit_register_forget);
		AppDriver.waitFor(() -> "Wrong or expired verification code".equals(toast()), 20000);
		// The page stays open and the old password still holds after the wrong code.
		assertFalse(forget.isFinishing());
		assertTrue(server.users.passwordIs(me, "secret1"));

		// Resubmits with the real code; the new password fields typed above are reused.
		AppDriver.type(forget, R.id.et_vercode_register_forget, code);
		AppDriver.tap(forget, R.id.btn_submit_register_forget);
		AppDriver.waitFor(forget::isFinishing, 20000);
		assertEquals(text(R.string.register_forget_succ), toast());
		assertTrue(server.users.passwordIs(me, "newpass1"));

		// Logs in on the login activity that stayed open under the reset page.
		Activity main = logIn(login, "13900002205", "newpass1");
		assertTrue(main instanceof MainActivity);
		assertEquals(me.getIntValue("nUserID"), MiracleApp.getUserId(main));
	}

	/** A6 rules: a differing confirmation is refused on the screen; the send-code button comes back after the countdown. */
	@Test
	public void passwordResetRefusesADifferentConfirmationAndOffersANewCode() throws Exception {
		JSONObject me = account("13900002206", "secret1");
		Activity login = AppDriver.firstLaunch();
		AppDriver.tap(login, R.id.tv_login_forget_pwd);
		Activity forget = AppDriver.follow(login, 10000);

		AppDriver.type(forget, R.id.et_phone_register_forget, "13900002206");
		AppDriver.tap(forget, R.id.tv_send_vercode);
		// The disabled button shows that the code was sent and its countdown is running.
		AppDriver.waitFor(() -> !forget.findViewById(R.id.tv_send_vercode).isEnabled(), 10000); // the code is sent, the countdown runs
		AppDriver.type(forget, R.id.et_vercode_register_forget, ReplacementServer.latestSmsCode("13900002206"));
		AppDriver.type(forget, R.id.et_psw_register_forget, "newpass1");
		AppDriver.type(forget, R.id.et_psw_again_register_forget, "newpass2");
		AppDriver.tap(forget, R.id.btn_submit_register_forget);
		// The mismatch is refused on the screen before any request, so the toast is read at once.
		assertEquals(text(R.string.error_psw_diffrent), toast());

		// Advancing the main looper by 61 seconds runs past the countdown; the page stays open,
		// the password is unchanged and the send button is enabled again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertFalse(forget.isFinishing());
		assertTrue(server.users.passwordIs(me, "secret1"));
		assertTrue(forget.findViewById(R.id.tv_send_vercode).isEnabled());
	}
}
