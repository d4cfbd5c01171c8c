/*
 * Stand-in for U-Share's log helper under the obfuscated name view/ShakeSpinner calls it by
 * (com.umeng.socialize.utils.h); no registry serves U-Share. a(tag, msg) writes to Android's log.
 */
package com.umeng.socialize.utils;

public class h {
	public static void a(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
