package com.gartetor.image.loader;

import android.view.View;

/**
 * 
 * 描述： 图片加载进度监控器
 */
public interface OnProgressUpdateListener {

	/**
	 * Is called when image loading progress changed.
	 * 
	 * @param current
	 *            Loaded bytes
	 * @param total
	 *            Total bytes
	 */
	public void onUpdate(String imageUri, View view, int current, int total);
}
