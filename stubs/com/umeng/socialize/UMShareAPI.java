/*
 * Stand-in for U-Share (com.umeng.socialize), which no registry serves. Social sign-in is a
 * sign-in service, so this is a plain stand-in: it answers on the main thread with the account
 * fields that ushare.properties (next to this file, read from the class path) gives for the
 * platform, keyed "<platform>.<field>" with the platform in lower case (weixin.nickname=...). A
 * platform with no fields there fails the sign-in.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	private final Handler main = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
			}
		});
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Map<String, String> account = account(platform);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (account.isEmpty()) {
					listener.onError(platform, action, new IllegalStateException("no account for " + platform + " in ushare.properties"));
				} else {
					listener.onComplete(platform, action, account);
				}
			}
		});
	}

	/** The platform's fields from ushare.properties, in a map the caller may change. */
	static Map<String, String> account(SHARE_MEDIA platform) {
		Map<String, String> fields = new HashMap<String, String>();
		Properties properties = new Properties();
		InputStream in = UMShareAPI.class.getResourceAsStream("ushare.properties");
		if (in == null || platform == null) {
			return fields;
		}
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			return fields;
		}
		String prefix = platform.name().toLowerCase(Locale.US) + ".";
		for (String name : properties.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				fields.put(name.substring(prefix.length()), properties.getProperty(name));
			}
		}
		return fields;
	}
}
