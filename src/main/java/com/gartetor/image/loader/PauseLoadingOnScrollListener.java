/*
 * Lets a list or grid pause image loading while scrolling or flinging, by handing the library's
 * scroll listener the loader that SSImageLoader wraps.
 */
package com.gartetor.image.loader;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 
 * 描述： AbsListView滑动时暂停图片加载
 */
public class PauseLoadingOnScrollListener extends PauseOnScrollListener {

	public PauseLoadingOnScrollListener(SSImageLoader imageLoader,
			boolean pauseOnScroll, boolean pauseOnFling) {
		// getImageLoader is protected, so this class can reach it only because it shares the
		// package with SSImageLoader.
		super(imageLoader.getImageLoader(), pauseOnScroll, pauseOnFling);
	}

	public PauseLoadingOnScrollListener(SSImageLoader imageLoader,
			boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader.getImageLoader(), pauseOnScroll, pauseOnFling,
				customListener);
	}

}
