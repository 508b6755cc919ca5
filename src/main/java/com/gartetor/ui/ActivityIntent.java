/*
 * Bundles an Intent with enter and exit animation resource ids and an optional request code, for
 * whoever starts the activity.
 */
package com.gartetor.ui;

import android.content.Intent;

/**
 * 待启动的Activity：Intent及进入、退出动画，需要返回结果时带请求码
 */
public class ActivityIntent {

	private Intent intent;
	private int enterAnim;
	private int exitAnim;
	/**
	 * Integer.MIN_VALUE is the default until setRequestCode is called.
	 */
	private int requestCode = Integer.MIN_VALUE;

	public ActivityIntent(Intent intent, int enterAnim, int exitAnim) {
		this.intent = intent;
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
