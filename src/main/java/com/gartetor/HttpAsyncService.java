/*
 * Service that leaves all work to its HTTP base service and only adds verbose logging around
 * create, bind and destroy.
 */
package com.gartetor;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.http.module.AbstractHttpAsyncService;

public class HttpAsyncService extends AbstractHttpAsyncService {
	public static final String TAG = "HttpAsyncService";
	
	/**
	 * Holds the full class name; only the onCreate log uses it.
	 */
	private String ACTION1 = HttpAsyncService.class.getName();
	
	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate " + ACTION1);
		
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind");
		
		return super.onBind(intent);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		
		super.onDestroy();
	}
}
