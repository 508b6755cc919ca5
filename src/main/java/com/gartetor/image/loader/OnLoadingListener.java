package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * 描述： 图片加载监听器
 */
public interface OnLoadingListener {

	/**
	 * Is called when image loading task was started
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image
	 */
	void onStarted(String imageUri, View view);

	/**
	 * Is called when an error was occurred during image loading
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image (may be null)
	 * @param invalidReason
	 *            {@linkplain LoadingException Failure reason}
	 */
	void onFailed(String imageUri, View view, LoadingException invalidReason);

	/**
	 * Is called when image is loaded successfully (and displayed in View if one was specified)
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image
	 * @param loadedImage
	 *            Bitmap of loaded and decoded image
	 */
	void onComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Is called when image loading task was cancelled.
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image (may be null)
	 */
	void onCancelled(String imageUri, View view);
}
