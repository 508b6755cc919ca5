/*
 * Service base that builds one HttpAsyncClientImpl in onCreate. It runs on a pool of three threads
 * and shares one pooled DefaultHttpClient. Every binder holder receives that same client.
 * onDestroy stops the threads and closes the connections.
 */
package com.elnoren.http.module;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.HttpAsyncClientImpl;
import com.elnoren.util.ConstantModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 提供 HttpAsyncClient 的服务：绑定后由 HttpAsyncClientBinder 取得同一个客户端
 */
public abstract class AbstractHttpAsyncService extends Service {

	private ExecutorService executor;
	private HttpClient httpClient;
	private HttpAsyncClientImpl httpAsyncClient;
	private final HttpAsyncClientBinder binder = new HttpAsyncClientBinder();

	public class HttpAsyncClientBinder extends Binder {
		public HttpAsyncClient getHttpAsyncClient() {
			return httpAsyncClient;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// At most three requests run at the same time.
		executor = Executors.newFixedThreadPool(3);
		HttpParams params = new BasicHttpParams();
		// 15 seconds to connect and 30 seconds of socket inactivity before a request fails.
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		if (ConstantModule.USER_AGENT != null) {
			HttpProtocolParams.setUserAgent(params, ConstantModule.USER_AGENT);
		}
		// The pooling connection manager lets the three executor threads use the one client
		// concurrently.
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		httpAsyncClient = new HttpAsyncClientImpl();
		httpAsyncClient.setExecutor(executor);
		httpAsyncClient.setHttpClient(httpClient);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (executor != null) {
			// shutdownNow interrupts running requests and drops queued ones. Closing the
			// connection manager then releases the pooled connections.
			executor.shutdownNow();
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		super.onDestroy();
	}
}
