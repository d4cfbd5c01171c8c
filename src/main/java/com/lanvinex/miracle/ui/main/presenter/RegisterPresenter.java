package com.lanvinex.miracle.ui.main.presenter;

import android.content.Context;

import com.lanvinex.miracle.ui.main.user.LoginManager;
import com.lanvinex.miracle.view.LoadingDialog;

/**
 * Logs a newly registered account in through LoginManager (salt, login, user info), showing the
 * given loading dialog, and tells the callback once the user's data is saved.
 */
public class RegisterPresenter {

	private final LoginManager loginManager;

	public RegisterPresenter(Context context, final RegisterPresenterCallback callback, LoadingDialog dialog) {
		loginManager = new LoginManager(context, new LoginManager.LoginCallback() {
			@Override
			public void onSuccess() {
				callback.onLoginSuccess();
			}
		}, dialog);
	}

	/**
	 * phone is the login name ("countryCode-mobile" or the mobile alone). LoginManager sends the
	 * number to User.getSalt only in the "code-mobile" form, so a bare mobile gets China's 86.
	 */
	public void login(String phone, String password) {
		loginManager.login(phone.contains("-") ? phone : "86-" + phone, password);
	}

	public interface RegisterPresenterCallback {
		void onLoginSuccess();
	}
}
