/*
 * Tests the settings screen reached from the Mine tab. It covers changing the password, the
 * client-side checks and the server refusal of a wrong old one, the notification switch and the
 * about page. It also covers a language switch that restarts through LoadingActivity into
 * MainActivity, and logging out to LoginActivity. openSettings gives every test the same path in.
 * The last test destroys settings while the logout is still running.
 */
package com.lanvinex.miracle.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.LoadingActivity;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingJobsTest extends ServerTest {

	/** Mine tab > the settings button: the settings screen. */
	public static Activity openSettings(Activity main) throws Exception {
		// Selects the Mine tab first, so the settings button is on screen; then waits up to 10 s
		// for the activity that button starts.
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_right);
		return AppDriver.follow(main, 10000);
	}

	/** I1: settings > change password: the old one, the new one twice; the new one then logs in. */
	@Test
	public void changesThePassword() throws Exception {
		signUp("13900002841", "secret1");
		JSONObject me = server.users.byMobile("13900002841");
		Activity settings = openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_modify_psw);
		Activity modify = AppDriver.follow(settings, 10000);

		AppDriver.type(modify, R.id.et_psw, "secret1");
		AppDriver.type(modify, R.id.et_new_psw, "secret2");
		AppDriver.type(modify, R.id.et_psw_again, "secret2");
		AppDriver.tap(modify, R.id.bt_complete);
		// The screen finishes only after the server accepts the change.
		await(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(server.users.passwordIs(me, "secret2"));
		// After a successful change the stored nPwStatus is 2.
		assertEquals(2, MiraclePrefs.getInt(modify, R.string.NewMiracle_nPwStatus));
		assertEquals("", MiraclePrefs.getString(modify, R.string.NewMiracle_strPswd));
		// Logging in again with the new password must give the same user id that the server holds.
		logIn("13900002841", "secret2");
		assertEquals(me.getIntValue("nUserID"), MiracleApp.getUserId(context));
	}

	/** I1 rules: the repeat must match, six characters at least, and the old password must be right. */
	@Test
	public void refusesABadNewPasswordOrAWrongOldOne() throws Exception {
		signUp("13900002842", "secret1");
		JSONObject me = server.users.byMobile("13900002842");
		Activity settings = openSettings(AppDriver.firstLaunch());
		AppDriver.tap(settings, R.id.rl_setting_modify_psw);
		Activity modify = AppDriver.follow(settings, 10000);
		// The correct old password stays typed for the first two attempts, so only the
		// new-password checks can refuse them.
		AppDriver.type(modify, R.id.et_psw, "secret1");

		AppDriver.type(modify, R.id.et_new_psw, "secret2");
		AppDriver.type(modify, R.id.et_psw_again, "secret3");
		AppDriver.tap(modify, R.id.bt_complete);
		assertEquals(modify.getString(R.string.error_new_no_match), ShadowToast.getTextOfLatestToast());
		// After a mismatch, both new-password fields are emptied.
		assertEquals("", text(modify, R.id.et_new_psw) + text(modify, R.id.et_psw_again));

		AppDriver.type(modify, R.id.et_new_psw, "abc");
		AppDriver.type(modify, R.id.et_psw_again, "abc");
		AppDriver.tap(modify, R.id.bt_complete);
		// "abc" matches its repeat but has only three characters, under the six required.
		assertEquals(modify.getString(R.string.error_psw_last_6), ShadowToast.getTextOfLatestToast());

		AppDriver.type(modify, R.id.et_psw, "wrong12");
		AppDriver.type(modify, R.id.et_new_psw, "secret2");
		AppDriver.type(modify, R.id.et_psw_again, "secret2");
		AppDriver.tap(modify, R.id.bt_complete);
		// The old password is checked by the server, so the test waits for its reply toast rather
		// than reading it at once.
		await(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());
		// The server still holds the first password after all three refusals.
		assertTrue(server.users.passwordIs(me, "secret1"));
	}

	/** I5: notifications off and on, the about page, a new language restarting the app, log out to the login screen. */
	@Test
	public void preferencesAboutLanguageAndLogOut() throws Exception {
		signUp("13900002843", "secret1");
		// Set on the server record before launch; the remind switch is then expected to start
		// checked.
		server.users.byMobile("13900002843").put("nIsRecommended", 1);
		Activity main = AppDriver.firstLaunch();
		Activity settings = openSettings(main);

		CompoundButton remind = (CompoundButton) AppDriver.shown(settings, R.id.sb_setting_remind);
		assertTrue(remind.isChecked());
		remind.performClick();
		// Each click on the switch toggles MiracleApp's notice setting; two clicks return it to
		// on.
		assertFalse(MiracleApp.isNoticeEnabled(settings));
		remind.performClick();
		assertTrue(MiracleApp.isNoticeEnabled(settings));

		AppDriver.tap(settings, R.id.rl_setting_about_us);
		Activity about = AppDriver.follow(settings, 10000);
		// The about page shows the installed package's versionName.
		assertEquals(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName, text(about, R.id.tv_version));

		AppDriver.tap(settings, R.id.rl_setting_change_Typeface);
		android.app.Dialog languages = ShadowDialog.getLatestDialog();
		languages.findViewById(R.id.dialog_switch_typeface_en).performClick();
		languages.findViewById(R.id.confirm).performClick();
		// Choosing English and confirming stores 2 as the language and closes settings.
		assertEquals(2, MiraclePrefs.getInt(settings, R.string.language));
		assertTrue(settings.isFinishing());
		// The restart goes through LoadingActivity, which then starts MainActivity.
		Activity restarted = AppDriver.follow(settings, 10000);
		assertEquals(LoadingActivity.class, restarted.getClass());
		main = AppDriver.follow(restarted, 10000);
		assertEquals(MainActivity.class, main.getClass());

		Activity again = openSettings(main);
		// Settings opened after the restart run with the English locale.
		assertTrue(again.getResources().getConfiguration().locale.getLanguage().equals("en"));
		AppDriver.tap(again, R.id.bt_exit_account);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Activity login = AppDriver.follow(again, 10000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(again.isFinishing());
		// Logging out clears the user id to 0 but leaves the language choice at 2.
		assertEquals(0, MiracleApp.getUserId(login));
		assertEquals(2, MiraclePrefs.getInt(login, R.string.language));
	}

	/** I5: log out confirmed, then settings left within its two-second wait: the logout still ends on the login screen. */
	@Test
	public void logOutThenLeaveAtOnce() throws Exception {
		signUp("13900002844", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_right);
		// Takes the controller rather than the activity, so the test can drive the settings
		// screen's lifecycle itself.
		ActivityController<? extends Activity> settings = AppDriver.followController(main, 10000);
		AppDriver.tap(settings.get(), R.id.bt_exit_account);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The LoadingDialog shows that the logout has started and has not yet finished.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog, 10000);
		settings.get().onBackPressed();
		// Settings is left and destroyed while the logout is still pending.
		settings.pause().stop().destroy();

		// The login screen is still started from the destroyed settings activity.
		Activity login = AppDriver.follow(settings.get(), 10000);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(0, MiracleApp.getUserId(login));
		long late = System.currentTimeMillis() + 2500; // the confirm's own message comes two seconds after it
		// Keeps the test running until the delayed message has been delivered after settings was
		// destroyed.
		AppDriver.waitFor(() -> System.currentTimeMillis() > late, 5000);
	}

	/**
	 * Reads a TextView's current text as a plain string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
