/*
 * Forwards app foreground and background broadcasts to StatWrapper. The start-activity action
 * reports a switch to foreground, the stop-activity action reports a switch to background, and
 * other actions are ignored.
 */
package com.gartetor.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.util.AppGlobalConfig;
import com.gartetor.util.StatWrapper;

public class AppRunningBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(AppGlobalConfig.STARTACTIVITY)){
			StatWrapper.onSwitchToForeground(context);
		}else if(intent.getAction().equals(AppGlobalConfig.STOPACTIVITY)){
			StatWrapper.onSwitchToBackground(context);
		}
	}
}
