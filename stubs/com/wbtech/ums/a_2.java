/*
 * Stand-in for the Cobub Razor analytics agent (UmsAgent), which no registry serves, under the
 * obfuscated name com.wbtech.ums.a_2 and the single-letter members the app calls. A plain stand-in
 * that lets its callers run: it keeps the settings it is given and writes each event to Android's
 * log instead of posting it to the statistics server.
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class a_2 {
	private static final String TAG = "UmsAgent";
	private static String baseUrl;
	private static int reportPolicy;
	private static String userIdentifier;
	private static String currentPage;

	/** setBaseURL: where events would be posted. */
	public static void a(String url) {
		baseUrl = url;
	}

	/** Start of the app's session (the update / online-config check): nothing to fetch here. */
	public static void a(Context context) {
		Log.d(TAG, "start, server " + baseUrl);
	}

	/** setDefaultReportPolicy. */
	public static void a(Context context, int policy) {
		reportPolicy = policy;
	}

	/** The session's running time in milliseconds, sent when the app exits. */
	public static void a(Context context, long durationMs) {
		Log.d(TAG, "session " + durationMs + " ms");
	}

	/** bindUserIdentifier. */
	public static void a(Context context, String userId) {
		userIdentifier = userId;
	}

	/** onEvent with a label and a count. */
	public static void a(Context context, String eventId, String label, int count) {
		Log.d(TAG, "event " + eventId + " [" + label + "] x" + count + " user " + userIdentifier);
	}

	/** onEvent with a map of values. */
	public static void a(Context context, String eventId, Map<String, Object> values) {
		Log.d(TAG, "event " + eventId + " " + values + " user " + userIdentifier);
	}

	/** onResume of a page. */
	public static void b(Context context, String pageName, String pageFunction) {
		currentPage = pageName;
		Log.d(TAG, "page " + pageName + " (" + pageFunction + ") resumed");
	}

	/** onPause of the current page. */
	public static void a(Context context, String[] extra) {
		Log.d(TAG, "page " + currentPage + " paused " + Arrays.toString(extra));
		currentPage = null;
	}
}
