/*
 * Stand-in for the Cobub Razor analytics agent (UmsAgent), which no registry serves, with the
 * members the app calls. A plain stand-in that lets its callers run: it keeps the settings it is
 * given and writes each event to Android's log instead of posting it to the statistics server.
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class UmsAgent {
	private static final String TAG = "UmsAgent";
	private static String baseUrl;
	private static int reportPolicy;
	private static String userIdentifier;
	private static String currentPage;

	/** Where events would be posted. */
	public static void setBaseURL(String url) {
		baseUrl = url;
	}

	/** Start of the app's session (the update / online-config check): nothing to fetch here. */
	public static void update(Context context) {
		Log.d(TAG, "start, server " + baseUrl);
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	/** The session's running time in milliseconds, sent when the app exits. */
	public static void postSessionDuration(Context context, long durationMs) {
		Log.d(TAG, "session " + durationMs + " ms");
	}

	public static void bindUserIdentifier(Context context, String userId) {
		userIdentifier = userId;
	}

	/** An event with a label and a count. */
	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d(TAG, "event " + eventId + " [" + label + "] x" + count + " user " + userIdentifier);
	}

	/** An event with a map of values. */
	public static void onEvent(Context context, String eventId, Map<String, Object> values) {
		Log.d(TAG, "event " + eventId + " " + values + " user " + userIdentifier);
	}

	/** A page comes to the front. */
	public static void onResume(Context context, String pageName, String pageFunction) {
		currentPage = pageName;
		Log.d(TAG, "page " + pageName + " (" + pageFunction + ") resumed");
	}

	/** The current page leaves the front. */
	public static void onPause(Context context, String[] extra) {
		Log.d(TAG, "page " + currentPage + " paused " + Arrays.toString(extra));
		currentPage = null;
	}
}
