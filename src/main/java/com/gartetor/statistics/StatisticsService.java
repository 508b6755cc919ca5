/*
 * An unbound started service. It acts only on intents whose action is the package name plus
 * ".addStatistic", reads a StatisticInfo from the "StatisticInfo" extra and passes it to
 * StatisticsManager. Other intents and a missing extra are ignored, and the service is not sticky.
 */
package com.gartetor.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetor.statistics.dao.StatisticInfo;

/**
 * 接收 "<包名>.addStatistic"，把统计记录交给 StatisticsManager 保存并上传
 */
public class StatisticsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && (getPackageName() + ".addStatistic").equals(intent.getAction())) {
			StatisticInfo info = (StatisticInfo) intent.getSerializableExtra("StatisticInfo");
			if (info != null) {
				StatisticsManager.getInstance(getApplicationContext()).addTask(getApplicationContext(), info);
			}
		}
		return START_NOT_STICKY;
	}
}
