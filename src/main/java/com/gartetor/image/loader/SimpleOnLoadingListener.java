/*
 * Implements every OnLoadingListener callback as an empty body, so a caller can subclass it and
 * override only the events it cares about.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleOnLoadingListener implements OnLoadingListener {

	@Override
	public void onStarted(String imageUri, View view) {
	}

	@Override
	public void onFailed(String imageUri, View view,
			LoadingException invalidReason) {
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onCancelled(String imageUri, View view) {
	}
}
