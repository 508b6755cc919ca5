/*
 * Activity base that inflates a swipe-back layout in onCreate and attaches it to itself; a
 * completed slide runs the onSlideFinish hook, then finishes the activity unless it is already
 * finishing.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;

public class BaseSwipeBackActivity extends DefaultActivity implements SwipeBackLayout.OnSlidingfinishListener {

	protected SwipeBackLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
		mLayout.attachToActivity(this);
	}

	/**
	 * 是否禁止滑动
	 * @param isForbidSlide
	 */
	protected void setForbidSlide(boolean isForbidSlide) {
		// Only valid after onCreate, because mLayout is assigned there.
		mLayout.setForbidSlide(isForbidSlide);
	}

	@Override
	public void slidingFinish() {
		onSlideFinish();
		if (!isFinishing()) {
			finish();
		}
	}
	
	protected void onSlideFinish() {}
}
