/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves. Push is a
 * device service, so this is a plain stand-in: registration answers with a device token made once
 * and kept; deliverMessage (the stand-in's own entry point, for tests and the replacement server's
 * side) hands a pass-through message to the app's XGPushBaseReceiver through a broadcast, as the
 * push service would, while the device is registered.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext();
		String token = XGPushConfig.getToken(app);
		if (token.isEmpty()) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		XGPushConfig.prefs(app).edit().putString(XGPushConfig.TOKEN, token).putBoolean(XGPushConfig.REGISTERED, true).apply();
		final String registered = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(registered, 0);
				}
				app.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(app.getPackageName()).putExtra("type", "register"));
			}
		});
	}

	public static void unregisterPush(Context context) {
		Context app = context.getApplicationContext();
		XGPushConfig.prefs(app).edit().putBoolean(XGPushConfig.REGISTERED, false).apply();
		app.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(app.getPackageName()).putExtra("type", "unregister"));
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * Stand-in only: delivers a pass-through message to the app's receiver. Returns false, and
	 * delivers nothing, while the device is not registered.
	 */
	public static boolean deliverMessage(Context context, String title, String content, String customContent) {
		Context app = context.getApplicationContext();
		if (!XGPushConfig.prefs(app).getBoolean(XGPushConfig.REGISTERED, false)) {
			return false;
		}
		app.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
		return true;
	}
}
