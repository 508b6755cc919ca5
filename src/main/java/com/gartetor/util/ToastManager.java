/*
 * Shows short text toasts. When the static isHDMode flag is set, showTextToast forwards to
 * ToastManagerHD; otherwise a new bottom-placed toast with a styled TextView is built on every
 * call.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;

public class ToastManager {
	protected final static String TAG = ToastManager.class.getSimpleName();
	/**
	 * Read on every showTextToast(String) call, so changing it switches the style from the next
	 * toast on.
	 */
	public static boolean isHDMode;

	public static void showTextToast(Context context, int rsc) {
		// The string is resolved with the caller's context, then the application context is passed
		// on, so on this path the toast is built with the application context.
		showTextToast(context.getApplicationContext(), context.getString(rsc));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, context.getString(Res.getResourceId(context,
				"string", "message_no_network")));
	}

	public static void showTextToast(Context context, String msg) {
		if (isHDMode) {
			ToastManagerHD.showTextToast(context, msg);
		} else {
			showToast(context, msg);
		}
	}

	private static void showToast(Context context, String msg) {
		Toast toast = setToast(context, msg);
		toast.show();
	}

	private static Toast setToast(Context context, String msg) {
		Toast toast = new Toast(context);
		// Places the toast 100 pixels above the bottom edge, because setGravity offsets are in
		// pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setBackgroundResource(Res.getResourceId(context, "drawable",
				"bg_toast"));
		tv.setTextSize(18);
		tv.setPadding(DisplayUtil.dp2px(context, 12f),
				DisplayUtil.dp2px(context, 10f),
				DisplayUtil.dp2px(context, 12f),
				DisplayUtil.dp2px(context, 10f));

		tv.setTextColor(Color.WHITE);
		// Caps the text width at the screen width minus dp2px(40). For example, on a 1080-pixel
		// screen where that call returns 120, lines wrap at 960 pixels.
		tv.setMaxWidth(DisplayUtil.getScreenWidthInPx(context) - DisplayUtil
				.dp2px(context, 40f));
		tv.setGravity(Gravity.CENTER);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

}
