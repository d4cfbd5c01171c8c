/*
 * Stops the activity's verification-code and submit tasks when its loading dialog is cancelled.
 */
package com.lanvinex.miracle.ui.main;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the loading dialog of RegisterOrForgetActivity stops its running code or submit
 * request.
 */
class MainCancelListener implements DialogInterface.OnCancelListener {

	private final RegisterOrForgetActivity activity;

	MainCancelListener(RegisterOrForgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Each task is cancelled only if it exists and has not finished, so cancelling while idle
		// does nothing; cancel(true) may interrupt a running request.
		if (activity.sendCodeTask != null && activity.sendCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			activity.sendCodeTask.cancel(true);
		}
		if (activity.submitTask != null && activity.submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			activity.submitTask.cancel(true);
		}
	}
}
