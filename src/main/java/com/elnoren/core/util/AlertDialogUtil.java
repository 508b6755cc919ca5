/*
 * Shows a message dialog with one OK button whose listener is null, so pressing it only closes the
 * dialog; the second form takes string resource ids for title and message.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 弹出简单的提示对话框
 */
public class AlertDialogUtil {

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void alert(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
