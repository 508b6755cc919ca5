package com.qq.xg;

import android.content.Context;

/**
 * Stand-in for the listener of the app's Tencent XG push wrapper (the XG SDK is not published on Maven Central).
 * Written from its caller, com.gartetor.push.PushProxy.
 */
public interface PushActionListener {

	/** Registration with the push service succeeded: the device token. */
	void onBindSuccess(Context context, String token);

	void onBindFaild(Context context, int errorCode);

	/** The user tapped a notification: its title, text and custom content (JSON). */
	void onNotifactionClicked(Context context, String title, String message, String customerMessage);

	/** A pass-through (text) message arrived: its content. */
	void onMessageReceived(Context context, String customerMessage);
}
