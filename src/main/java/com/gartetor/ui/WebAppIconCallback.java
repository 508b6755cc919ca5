/*
 * Receives an icon bitmap once loaded, from the local cache or after a download.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;

public interface WebAppIconCallback {
	
	public void afterLoadIcon(Bitmap image);
	
}
