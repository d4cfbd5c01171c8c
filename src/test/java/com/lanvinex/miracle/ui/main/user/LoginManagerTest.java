/*
 * Checks that a login stores the session and profile in MiraclePrefs, and that a refused login
 * through LoginManager shows the server's message as a toast. Each test first signs up on the
 * ServerTest server. The second test also checks that the success callback never runs and the
 * token from sign-up stays stored.
 */
package com.lanvinex.miracle.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginManagerTest extends ServerTest {

	@Test
	public void loginKeepsTheSessionAndSavesTheProfile() {
		signUp("13800000001", "secret1");
		// School and nick name as RegisterSchoolActivity sends them after registering.
		assertEquals(1, ResultParser.parseResult(NetClient.postSignedWithParams(context, "User.eituserinfo",
				form("strNickName", "Ming", "nAgencyID", "1"))).getnFlag());

		// Drops the client session from signUp, so the following logIn must set up its own before
		// the stored values are checked.
		NetClient.resetSession();
		logIn("13800000001", "secret1");

		assertFalse(MiraclePrefs.getString(context, R.string.NewMiracle_strToken).isEmpty());
		// The password is not kept in prefs after a login.
		assertEquals("", MiraclePrefs.getString(context, R.string.NewMiracle_strPswd));
		// The pref keeps the user id as an int, while NetClient returns it as a string.
		assertEquals(NetClient.getUserId(), String.valueOf(MiraclePrefs.getInt(context, R.string.NewMiracle_nUserID)));
		assertEquals("Ming", MiraclePrefs.getString(context, R.string.NewMiracle_strNickName));
		assertEquals(1, MiraclePrefs.getInt(context, R.string.NewMiracle_nAgency));
	}

	@Test
	public void refusedLoginShowsTheServerReasonAndKeepsTheOldSession() {
		signUp("13800000002", "secret2");
		String token = MiraclePrefs.getString(context, R.string.NewMiracle_strToken);
		// A one-element array, because the lambda cannot assign a local; it flips only if
		// LoginManager calls its success callback.
		final boolean[] loggedIn = {false};
		LoginManager login = new LoginManager(context, () -> loggedIn[0] = true, new LoadingDialog(context));

		// Clears earlier toasts, so the await below can only be met by a toast from this login
		// attempt.
		ShadowToast.reset();
		login.login("86-13800000002", "wrong");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The right password for a number that was never signed up.
		login.login("86-13900000000", "secret2");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This account does not exist", ShadowToast.getTextOfLatestToast());

		assertFalse(loggedIn[0]);
		// Neither refusal replaced the token stored at sign-up.
		assertEquals(token, MiraclePrefs.getString(context, R.string.NewMiracle_strToken));
	}
}
