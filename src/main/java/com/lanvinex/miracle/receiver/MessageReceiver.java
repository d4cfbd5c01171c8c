/*
 * Receives push events from the Tencent XG push service. Pass-through text messages are logged,
 * shown as a system notification through NotificationHelper and recorded with StatisticsHelper.
 * The register, tag, unregister, notification-shown and notification-clicked callbacks only check
 * their arguments for null and take no further action.
 */
package com.lanvinex.miracle.receiver;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.StatisticsHelper;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String TAG = "TPushReceiver";

    private void showToast(final Context context, final String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
    }

    /**
     * The message's custom content goes both to the notification, where it ends up in the tap
     * intent's extras, and to the push statistics record.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 透传消息的处理
        String text = "" + context.getString(R.string.received_message) + message.toString();
        Log.d(MessageReceiver.class.getSimpleName(), text);
        Logger.debug(TAG, "message:" + text);
        // NotificationHelper posts under one fixed id, so each new message replaces the
        // notification shown before it.
        NotificationHelper.showNotification(context, message, 1);
        StatisticsHelper.trackPushRecord(0, message.getCustomContent());
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
    }

}
