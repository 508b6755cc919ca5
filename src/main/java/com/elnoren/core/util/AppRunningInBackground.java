/*
 * Counts started activities in a process-wide singleton to detect moves between foreground and
 * background. Each activity must call onStart and onStop. The STOPACTIVITY or STARTACTIVITY
 * broadcast goes out only at the transition, limited to this app's package.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * 监测应用在前台/后台之间的切换：所有Activity都停止时发出STOPACTIVITY广播，
 * 从后台回到前台时发出STARTACTIVITY广播
 */
public class AppRunningInBackground {

	private static AppRunningInBackground instance;

	private Context context;

	/** 处于started状态的Activity数量 */
	private int startedCount = 0;

	/** 应用是否已切到后台 */
	private boolean inBackground = false;

	private AppRunningInBackground(Context context) {
		// Keeps the application context, so the singleton holds no reference to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized AppRunningInBackground getInstance(Context context) {
		if (instance == null) {
			instance = new AppRunningInBackground(context);
		}
		return instance;
	}

	/** Activity创建；前后台切换由onStart/onStop判断，应用启动时的第一个界面不算作切换到前台 */
	public synchronized void onCreate() {
	}

	public synchronized void onStart() {
		startedCount++;
		// inBackground starts false, so the first start after launch sends nothing; when one
		// activity starts before the previous one stops, the count goes 1, 2, 1 and no broadcast
		// is sent.
		if (startedCount == 1 && inBackground) {
			inBackground = false;
			send(AppGlobalConfig.STARTACTIVITY);
		}
	}

	public synchronized void onStop() {
		if (startedCount > 0) {
			startedCount--;
		}
		if (startedCount == 0 && !inBackground) {
			inBackground = true;
			send(AppGlobalConfig.STOPACTIVITY);
		}
	}

	private void send(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
