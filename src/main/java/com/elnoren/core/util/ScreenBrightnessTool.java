/*
 * Sets the brightness of the given activity's window only, leaving the system brightness setting
 * unchanged.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕亮度调节（只作用于当前窗口）
 */
public class ScreenBrightnessTool {

	private static final float MIN_BRIGHTNESS = 0.01f;

	/**
	 * @param activity
	 * @param percent 亮度百分比 0.0 ~ 1.0
	 */
	public static void brightnessPreviewFromPercent(Activity activity, float percent) {
		// Clamps to 0.01 to 1.0, so 0 becomes 0.01 and 1.5 becomes 1.0; the window brightness
		// never reaches 0.
		if (percent < MIN_BRIGHTNESS) {
			percent = MIN_BRIGHTNESS;
		} else if (percent > 1.0f) {
			percent = 1.0f;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = percent;
		activity.getWindow().setAttributes(lp);
	}
}
