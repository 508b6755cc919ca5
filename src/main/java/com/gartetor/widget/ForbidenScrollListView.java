/*
 * A ListView whose drag handling can be switched off at runtime through setForbidenScroll, so that
 * move events go to an enclosing scrollable parent. The flag starts false, which keeps normal list
 * behaviour.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 使ListView内嵌滚动布局时禁止scroll，而让父类滚动的ListView。
 */
public class ForbidenScrollListView extends ListView {
	private boolean isForbidenScroll;

	public ForbidenScrollListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ForbidenScrollListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ForbidenScrollListView(Context context) {
		this(context, null);
	}

	/**
	 * While scrolling is forbidden, moves are not intercepted, so the list never takes over a
	 * drag. Other actions still reach ListView, which keeps taps and item clicks working.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isForbidenScroll())
				return false;
			// fall through
		default:
			return super.onInterceptTouchEvent(event);
		}
	}

	/**
	 * Returning false for a move reports it unhandled, so the list does not scroll. Down and up
	 * events still reach ListView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isForbidenScroll())
				return false;
			// fall through
		default:
			return super.onTouchEvent(event);
		}
	}


	public boolean isForbidenScroll() {
		return isForbidenScroll;
	}

	public void setForbidenScroll(boolean isForbidenScroll) {
		this.isForbidenScroll = isForbidenScroll;
	}
}
