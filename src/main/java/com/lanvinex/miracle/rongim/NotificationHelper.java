/*
 * Shows and clears a single status-bar notification for incoming IM messages.
 * showMessageNotification takes a one-line preview from the message content and a sender name from
 * MiraclePrefs. It lays them out in a custom RemoteViews with the app icon and the current time,
 * then posts it under id 0, so each new message replaces the last. The notification is ongoing and
 * cannot be swiped away, so cancelNotification, which removes that same id, is how it is cleared.
 */
package com.lanvinex.miracle.rongim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.PushManager;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.util.MiraclePrefs;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationHelper {

	private static NotificationCompat.Builder compatBuilder;
	private static Notification.Builder builder;
	private static Notification notification;
	private static NotificationManager notificationManager;

	@SuppressWarnings("deprecation")
	public static void showMessageNotification(Context context, Message data) {

		// Text messages preview their own text, and image and voice messages use a fixed string.
		// Any other content type leaves the title empty.
		String title = "";
		if (data.getContent() != null) {
			if (data.getContent() instanceof TextMessage) {
				TextMessage txtMsg = (TextMessage) data.getContent();
				title = txtMsg.getContent();
			} else if (data.getContent() instanceof ImageMessage) {
				title = context.getResources().getString(R.string.my_involved_pic);
			} else if (data.getContent() instanceof VoiceMessage){
				title = context.getResources().getString(R.string.my_involved_voice);
			}
		}
		String content = context.getResources().getString(R.string.app_name);
		String strName=MiraclePrefs.getStringByKey(context,data.getTargetId());

		// Without a cached name for the target id, the sender shows as the app name and the
		// preview becomes a generic message string, so the message text is hidden for unknown
		// senders.
		if (TextUtils.isEmpty(strName)) {
			strName = content;
			title = context.getResources().getString(R.string.my_involved_default_chat_msg);
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		compatBuilder = new NotificationCompat.Builder(context);
		Bundle bundle=new Bundle();
		bundle.putString("msg_content", title);
		// 获取功能模块Url
		String url = PushManager.getInstance().handlePushMessage(context, title, title);
		// MainActivity always receives msg_content, and receives msg_url only when PushManager
		// returns a non-empty value.
		if (!TextUtils.isEmpty(url)) {
			bundle.putString("msg_url", url);
		}
		Intent mainIntent = new Intent();
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.setClass(context.getApplicationContext(), MainActivity.class);
		mainIntent.putExtras(bundle);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
		// extras match the latest message.
		PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		RemoteViews remoteViews =new RemoteViews(context.getPackageName(), R.layout.rc_notification_layout);
		//set title
		remoteViews.setTextViewText(android.R.id.text1, strName);
		remoteViews.setTextViewText(android.R.id.text2, title);

		// The cast requires the app icon to be a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(context.getApplicationInfo().icon)).getBitmap();
		remoteViews.setImageViewBitmap(android.R.id.icon, bm);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = sdf.format(curDate);
		remoteViews.setTextViewText(android.R.id.message, strTime);


		compatBuilder.setContent(remoteViews).
				setContentIntent(mainPendingIntent).
				setWhen(System.currentTimeMillis()).
				setPriority(Notification.PRIORITY_DEFAULT).
				setOngoing(true).
				setSmallIcon(R.drawable.ic_launcher);

		notification=compatBuilder.build();
		mNotificationManager.notify(0, notification);

	}

	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}
}
