package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Tencent XG's push manager (the XG SDK is not published on Maven Central).
 * Written from its caller, com.gartetor.push.PushProxy: addLocalNotification shows a system notification;
 * tapping it reaches XGNotificationClickReceiver, which hands it to the app's push listener as XG does.
 */
public class XGPushManager {

	static final String CHANNEL_ID = "xg_push";
	static final String EXTRA_TITLE = "xg_title";
	static final String EXTRA_CONTENT = "xg_content";
	static final String EXTRA_CUSTOM = "xg_custom_content";

	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	public static void addLocalNotification(Context context, XGLocalMessage message) {
		Context app = context.getApplicationContext();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = NEXT_ID.getAndIncrement();

		Intent click = new Intent(app, XGNotificationClickReceiver.class);
		click.putExtra(EXTRA_TITLE, message.getTitle());
		click.putExtra(EXTRA_CONTENT, message.getContent());
		click.putExtra(EXTRA_CUSTOM, message.getCustomContent());
		PendingIntent pi = PendingIntent.getBroadcast(app, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(app);
		}
		Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		nm.notify(id, notification);
	}
}
