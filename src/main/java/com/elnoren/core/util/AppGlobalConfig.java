/*
 * Saves and reads the screen brightness setting in a private SharedPreferences file.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppGlobalConfig {
	private static final String FILENAME = "app_config_data";
	private static final String SCREEN_BRIGHTNESS = "screen_brightness";
	public static String STARTACTIVITY = "ssreader_activity_start";
	public static String STOPACTIVITY = "ssreader_activity_end";

	public static float getScreenBrightness(Context con) {
		SharedPreferences sp = con
				.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Returns -1 when no brightness has been saved yet.
		return sp.getFloat(SCREEN_BRIGHTNESS, -1);
	}

	public static void saveScreenBrightness(Context con,
			float screenBrightness) {
		SharedPreferences sp = con
				.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks until the value is stored.
		sp.edit().putFloat(SCREEN_BRIGHTNESS, screenBrightness).commit();
	}
}
