package com.lanvinex.miracle.ui.main;

import android.os.Handler;

import java.util.TimerTask;

/**
 * The once-a-second tick of the code countdown of RegisterOrForgetActivity: sends message 1 to
 * its countdown handler, which updates the label on the main thread.
 */
class MainCountdownTask extends TimerTask {

	private final RegisterOrForgetActivity activity;

	MainCountdownTask(RegisterOrForgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Handler handler = activity.countdownHandler;
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}
}
