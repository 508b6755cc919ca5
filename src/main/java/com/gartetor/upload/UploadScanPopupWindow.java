/*
 * Reuses the book-scan popup for uploads by aiming its result intent at the upload scan result
 * activity.
 */
package com.gartetor.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.imports.ScanBookPopupWindow;

public class UploadScanPopupWindow extends ScanBookPopupWindow {
	public UploadScanPopupWindow(Context context, String path, int scanType) {
		super(context, path, scanType);
	}

	@Override
	protected Intent getScanResultIntent() {
		return new Intent(context,UplaodScanResultActivity.class);
	}

	/**
	 * The cast requires an Activity context; any other context throws ClassCastException.
	 */
	@Override
	protected void startResultActivity(Context context, Intent intent) {
		((Activity)context).startActivityForResult(intent, 0xFF01);
	}
}
