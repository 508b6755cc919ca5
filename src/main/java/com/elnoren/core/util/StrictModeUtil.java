/*
 * Turns on every StrictMode check for the calling thread and for the whole VM, reporting
 * violations only to the log.
 */
package com.elnoren.core.util;

import android.os.StrictMode;

/**
 * 开启StrictMode，违规时写日志
 */
public class StrictModeUtil {

	public static void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
	}
}
