/*
 * Finishes the given activity on its UI thread once five minutes pass with no call to onActivity.
 * Each onActivity cancels the pending countdown and schedules a fresh one on a single daemon
 * thread, and the constructor starts the first. After shutdown, onActivity schedules nothing more.
 */
package com.lanvinex.miracle.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, to spare the battery. Each scan starts
 * the five minutes again.
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					// A daemon thread does not stop the JVM from exiting while a countdown is
					// still pending.
					thread.setDaemon(true);
					return thread;
				}
			});
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		if (!executor.isShutdown()) {
			inactivityFuture = executor.schedule(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	public void shutdown() {
		cancel();
		executor.shutdown();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// cancel(true) interrupts a countdown task that is already running, but a finish it
			// has already posted to the UI thread still runs.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
