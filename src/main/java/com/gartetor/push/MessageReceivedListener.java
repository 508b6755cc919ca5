/*
 * Callbacks PushProxy forwards for received pushes and opened text notifications.
 */
package com.gartetor.push;

import android.content.Context;

public interface MessageReceivedListener{
	void onMessageReceived(Context context, String customerMessage);
	void onMessageOpened(Context context, String title, String message, String customerMessage);
}
