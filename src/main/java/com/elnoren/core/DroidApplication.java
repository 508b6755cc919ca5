/*
 * Application base that keeps a static application context, sets up the image loader once, and
 * records open activities and started service names. exit finishes the recorded activities and
 * sends stopService for each recorded name. Both lists are guarded by synchronizing on the list
 * itself.
 */
package com.elnoren.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用基类：统一管理已打开的Activity和启动的Service，退出时全部关闭
 */
public class DroidApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	private static Context sContext;

	/** 已打开的Activity */
	private final List<Activity> activities = new LinkedList<Activity>();

	/** 启动过的Service(类名或Action)，退出时停止 */
	protected final List<String> serviceNamePool = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();

		// 初始化图片加载器
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
			ImageLoader.getInstance().init(config);
		}
	}

	public static Context getContext() {
		return sContext;
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			// The same activity is recorded only once.
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	public void addService(String serviceName) {
		synchronized (serviceNamePool) {
			// Null and duplicate names are ignored.
			if (serviceName != null && !serviceNamePool.contains(serviceName)) {
				serviceNamePool.add(serviceName);
			}
		}
	}

	/**
	 * 退出应用：关闭所有Activity，停止以Action登记的Service
	 */
	public void exit() {
		List<Activity> list;
		synchronized (activities) {
			// Copies and clears under the lock, then finishes the activities outside it, so
			// removeActivity calls made while they finish do not change the list being iterated.
			list = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : list) {
			// Activities that are already finishing are left alone.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}

		List<String> services;
		synchronized (serviceNamePool) {
			services = new ArrayList<String>(serviceNamePool);
		}
		for (String name : services) {
			try {
				// Each name is used as an Intent action limited to this package. A failure is
				// logged and the loop goes on to the remaining names.
				Intent intent = new Intent(name);
				intent.setPackage(getPackageName());
				stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
