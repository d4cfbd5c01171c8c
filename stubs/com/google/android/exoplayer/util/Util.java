/*
 * Stand-in for ExoPlayer r1's Util (no registry serves ExoPlayer r1): the SDK level, the user agent
 * and the content type a file name implies.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class Util {
	public static final int SDK_INT = Build.VERSION.SDK_INT;
	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;

	private Util() {
	}

	/** "applicationName/versionName (Linux;Android release) ExoPlayerLib/1.5.16". */
	public static String getUserAgent(Context context, String applicationName) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "?";
		}
		return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.16";
	}

	/** DASH for .mpd, SmoothStreaming for .ism(l) with or without /manifest, HLS for .m3u8, else other. */
	public static int inferContentType(String fileName) {
		if (fileName == null) {
			return TYPE_OTHER;
		}
		String name = fileName.toLowerCase(Locale.US);
		if (name.endsWith(".mpd")) {
			return TYPE_DASH;
		} else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
			return TYPE_SS;
		} else if (name.endsWith(".m3u8")) {
			return TYPE_HLS;
		}
		return TYPE_OTHER;
	}
}
