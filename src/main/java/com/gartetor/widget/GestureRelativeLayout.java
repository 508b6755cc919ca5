/*
 * RelativeLayout that passes every touch event to an optional GestureDetector before dispatching
 * it to its children as usual.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 把整个区域（包括子视图上）的触摸事件先交给手势识别器的 RelativeLayout，
 * 用于在页面任意处右滑返回。
 */
public class GestureRelativeLayout extends RelativeLayout {
	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector sees each event even when a child handles it, and its return value is
			// ignored, so the gesture never blocks the children.
			gestureDetector.onTouchEvent(ev);
		}
		// 设置了手势识别器时接收整个手势，否则子视图不处理的事件会收不到后续的 MOVE/UP
		return super.dispatchTouchEvent(ev) || gestureDetector != null;
	}
}
