package com.lanvinex.miracle.ui.main.register;

import android.content.Intent;

import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.main.presenter.RegisterPresenter;

/**
 * After the new account of RegisterOrForgetActivity is logged in: opens the recommendation screen
 * for a user not yet through it, otherwise the main screen, and closes the registration.
 */
class RegisterPresenterCallbackImpl implements RegisterPresenter.RegisterPresenterCallback {

	private final RegisterOrForgetActivity activity;

	RegisterPresenterCallbackImpl(RegisterOrForgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess() {
		Class<?> next = MiracleApp.isRecommended(activity) ? MainActivity.class : RecommendActivity.class;
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}
}
