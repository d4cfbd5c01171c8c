/*
 * Builds and posts the system notification for an incoming push message, and can remove it again.
 * Tapping the notification starts MainActivity in a new task. The extras carry the message's
 * custom content and, when PushManager derives one from the message, a URL.
 */
package com.lanvinex.miracle.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushTextMessage;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.PushManager;
import com.lanvinex.miracle.ui.main.MainActivity;

public class NotificationHelper {

    public static void showNotification(final Context context, XGPushTextMessage message, int id) {
        String title = message.getTitle();
        String content = message.getContent();
        String customContent = message.getCustomContent();
        Bundle b = new Bundle();
        b.putString("msg_content",customContent);
        // The URL is added only when PushManager returns a non-empty string, so MainActivity must
        // treat msg_url as optional.
        String url = PushManager.getInstance().handlePushMessage(context,customContent,content);
        if (!TextUtils.isEmpty(url)) {
            b.putString("msg_url", url);
        }
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context.getApplicationContext(), MainActivity.class);
        i.putExtras(b);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher);
        Notification n = builder.build();
        // Posted under id 1, the same id that cancelNotification removes.
        nm.notify(1, n);
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
    }
}
