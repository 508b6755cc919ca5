/*
 * Global push switch and main-activity class name that PushProxy checks.
 */
package com.gartetor.push;

public class PushConfig {
	public static boolean OPEN_PUSH = true;
	
	public static String APP_MAIN_ACTIVITY = "";
}
