/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: the device
 * token that XGPushManager.registerPush hands out, kept in the app's preferences.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
	static final String PREFS = "xg_push_stand_in";
	static final String TOKEN = "token";
	static final String REGISTERED = "registered";

	public static void enableDebug(Context context, boolean debug) {
	}

	/** The device token, or "" before the first registration. */
	public static String getToken(Context context) {
		return prefs(context).getString(TOKEN, "");
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
