/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: the receiver
 * the app subclasses. It turns the stand-in XGPushManager's broadcasts into the callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches only pass-through messages and register or unregister feedback, always with error
 * code 0 and an empty result. It never calls the tag or notification callbacks, unlike the XG
 * service, which reports those results.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
		} else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
			if ("register".equals(intent.getStringExtra("type"))) {
				onRegisterResult(context, 0, new XGPushRegisterResult());
			} else if ("unregister".equals(intent.getStringExtra("type"))) {
				onUnregisterResult(context, 0);
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
