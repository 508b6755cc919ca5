package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.xg.PushMessageManager;

/**
 * Stand-in for the part of the Tencent XG SDK that handles a tap on one of its notifications:
 * it hands title, text and custom content to the app's push listener.
 */
public class XGNotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMessageManager.getInstance().notificationClicked(context,
				intent.getStringExtra(XGPushManager.EXTRA_TITLE),
				intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
				intent.getStringExtra(XGPushManager.EXTRA_CUSTOM));
	}
}
