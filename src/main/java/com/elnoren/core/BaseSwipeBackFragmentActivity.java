/*
 * Attaches a swipe-back layout to the activity in onCreate and finishes the activity when the
 * layout reports a completed swipe, after first running the onSlideFinish hook. setSlideMode maps
 * the three mode constants onto the layout's forbid-slide and screen-edge flags; any other value
 * leaves them unchanged.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;

public class BaseSwipeBackFragmentActivity extends DefaultFragmentActivity implements SwipeBackLayout.OnSlidingfinishListener {

	
	/**
	 * 无法滑动
	 */
	public static final int SLIEDE_MODE_NONE = 0;
	
	/**
	 * 全屏滑动
	 */
	public static final int SLIEDE_MODE_FULL_SCREEN = 1;
	
	/**
	 * 边缘滑动
	 */
	public static final int SLIEDE_MODE_EDGE = 2;
	
	protected SwipeBackLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
		mLayout.attachToActivity(this);
	}

	@Override
	public void slidingFinish() {
		onSlideFinish();
		// Skips finish when the activity is already closing, so it is not finished twice.
		if (!isFinishing()) {
			finish();
		}
	}
	
	protected void onSlideFinish() {}
	
	/**
	 * 设置滑动模式
	 * @see #SLIEDE_MODE_NONE
	 * @see #SLIEDE_MODE_FULL_SCREEN
	 * @see #SLIEDE_MODE_EDGE
	 * @param mode
	 */
	public void setSlideMode(int mode) {
		if (mLayout != null) {
			if (mode == SLIEDE_MODE_NONE) {
				mLayout.setForbidSlide(true);
			} else if (mode == SLIEDE_MODE_FULL_SCREEN) {
				mLayout.setScreenEdge(false);
				mLayout.setForbidSlide(false);
			} else if (mode == SLIEDE_MODE_EDGE) {
				mLayout.setForbidSlide(false);
				mLayout.setScreenEdge(true);
			}
		}
	}
}
