/*
 * Converts dp to pixels and reads screen sizes from a context's DisplayMetrics, caching the last
 * density it read.
 */
package com.gartetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸、密度换算
 */
public class DisplayUtil {
	/**
	 * The last density read by getDensity; it stays 0 until the first call.
	 */
	private static float density = 0;

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getDensity(Context context) {
		density = getDisplayMetrics(context).density;
		return density;
	}

	public static int dp2px(Context context, float dp) {
		// With a null context the cached density is used instead. Before any call that density is
		// 0, so every dp maps to 0 px.
		if (context != null) {
			getDensity(context);
		}
		// Rounds to the nearest pixel: density 1.5 and 15 dp give 22.5+0.5, so 23 px.
		return (int) (dp * density + 0.5f);
	}

	public static int dp2px(Context context, int dp) {
		return dp2px(context, (float) dp);
	}

	public static int getScreenWidthInPx(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightInPx(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getScreenHeightInDp(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return (int) (dm.heightPixels / dm.density + 0.5f);
	}
}
