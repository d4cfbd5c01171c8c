/*
 * Stand-in for Umeng's analytics SDK. The served jar (com.umeng.sdk:analytics 7.5.3) runs on
 * Umeng's common SDK, whose classes fail the JDK 17 bytecode verifier, and analytics reports to
 * Umeng's servers, which can't be had here. This keeps the page and session calls the app makes
 * and reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean enabled) {
		Log.d(TAG, "activity duration tracking " + enabled);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
