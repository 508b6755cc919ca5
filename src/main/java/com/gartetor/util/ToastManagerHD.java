/*
 * Shows text toasts in a larger, centered style using one cached Toast. The first showToast builds
 * it through setToast, and later calls only replace the text of its TextView before showing it
 * again.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;

public class ToastManagerHD {

	/**
	 * Created lazily and never reset, so it keeps the context of the first call. Through
	 * showTextToast(String), that context may be an activity rather than the application.
	 */
	private static Toast toast = null;

	public static void showTextToast(Context context, int rsc) {
		showTextToast(context.getApplicationContext(), context.getString(rsc));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, context.getString(Res.getResourceId(context,
				"string", "message_no_network")));
	}

	public static void showTextToast(Context context, String msg) {
		showToast(context, msg);
	}

	protected static void showToast(Context context, String msg) {
		if (toast == null) {
			setToast(context);
		}
		((TextView) toast.getView()).setText(msg);
		toast.show();
	}

	private static void setToast(Context context) {
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = new TextView(context);
		tv.setBackgroundResource(Res.getResourceId(context, "drawable",
				"bg_toast"));
		tv.setTextSize(22);
		// Adds 1.4 pixels of extra spacing and multiplies the line height by 1.2, giving the HD
		// style its looser lines.
		tv.setLineSpacing(1.4f, 1.2f);
		tv.setPadding(DisplayUtil.dp2px(context, 32f), DisplayUtil.dp2px(
				context, 30f), DisplayUtil.dp2px(context, 32f),
				DisplayUtil.dp2px(context, 30f));

		tv.setTextColor(Color.WHITE);
		// Leaves dp2px(80) of the screen width unused, twice the margin of the regular style, to
		// go with the larger padding.
		tv.setMaxWidth(DisplayUtil.getScreenWidthInPx(context) - DisplayUtil
				.dp2px(context, 80f));
		tv.setGravity(Gravity.CENTER);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

}
