/*
 * Wraps the subclass's content view in a swipe-back layout and closes the fragment by popping the
 * back stack when the layout reports a finished swipe. Subclasses supply content through
 * onCreateChildView and can react first in onSlideFinish. setSlideMode only takes effect once
 * onCreateView has created the layout, and values other than the three mode constants leave the
 * layout unchanged.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.widget.SwipeBackLayout;

public abstract class BaseSwipeBackChildFragment extends ChildFragment implements SwipeBackLayout.OnSlidingfinishListener {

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
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The wrapper is built once and returned again on later calls, so the child content is
		// inflated only the first time onCreateView runs.
		if (mLayout == null) {
			mLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipe_back_layout, null);
			mLayout.setCallBackListener(this);
			View childView = onCreateChildView(inflater, container, savedInstanceState);
			mLayout.addView(childView); 
		}
		return mLayout;
	}

	public abstract View onCreateChildView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

	@Override
	public void slidingFinish() {
		onSlideFinish();
		// No pop when the fragment is already finishing (no activity, a finishing activity, or
		// detached), which avoids popping the stack a second time.
		if (!isFinishing()) {
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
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
