/*
 * Base for objects that bind to a service in this app by intent action; subclasses supply the
 * action. bridge binds once and keeps the application context. awaitForReady lets a background
 * thread block for up to 10 seconds until onServiceConnected fires. destroy unbinds and clears
 * both flags. The connected flag is shared between the main thread, which delivers connection
 * callbacks, and waiting threads, which are woken through the lock.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

/**
 * 通过 action 绑定本应用的服务，连上后子类从 IBinder 取得服务提供的对象。
 * bridge 发起绑定，awaitForReady 在后台线程等待连上，destroy 解除绑定。
 */
public abstract class AbsServiceProvider implements ServiceConnection {

	/**
	 * The longest awaitForReady will block, in milliseconds.
	 */
	private static final long WAIT_TIMEOUT = 10 * 1000;

	protected Context context;

	/**
	 * bound is protected by the synchronized bridge and destroy. connected is volatile so that
	 * isReady can read it without the lock.
	 */
	private boolean bound = false;
	private volatile boolean connected = false;
	private final Object lock = new Object();

	protected abstract String getAction();

	/**
	 * 绑定服务(已绑定时不重复绑定)
	 */
	public synchronized void bridge(Context context) {
		if (bound) {
			return;
		}
		// Keeps the application context, which outlives the caller, because unbinding happens
		// later through it.
		this.context = context.getApplicationContext();
		Intent intent = new Intent(getAction());
		// Restricting the intent to this package means only this app's own service can match the
		// action.
		intent.setPackage(this.context.getPackageName());
		// bound takes the result of bindService, so a failed bind leaves it false and a later
		// bridge call tries again.
		bound = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 等待服务连上，最多等 10 秒；在主线程调用时不等待(连接回调要在主线程执行)
	 */
	public void awaitForReady() {
		// Returns at once on the main thread because connection callbacks are delivered there;
		// waiting would block the very callback it waits for.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		long end = System.currentTimeMillis() + WAIT_TIMEOUT;
		synchronized (lock) {
			while (!isReady()) {
				// The remaining time is recomputed after each wake-up: woken 3 seconds in, the
				// next wait is about 7 seconds.
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and stops waiting.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	public boolean isReady() {
		return connected;
	}

	/**
	 * 解除绑定
	 */
	public synchronized void destroy() {
		// Unbinds only after a successful bind. unbindService throws IllegalArgumentException for
		// a connection that is not registered.
		if (bound && context != null) {
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		bound = false;
		connected = false;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		synchronized (lock) {
			// A null binder is treated as not connected.
			connected = iBinder != null;
			lock.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		synchronized (lock) {
			connected = false;
			lock.notifyAll();
		}
	}
}
