/*
 * List whose rows can be swiped left to reveal content laid out past their right edge, on top of
 * refresh and next-page loading. onInterceptTouchEvent and onTouchEvent share the down point and
 * the sliding flag. Once a horizontal move starts a slide, the list takes the events and scrolls
 * the found view's content instead of scrolling the list. At most one row stays open in slideView,
 * and touching or sliding another row closes it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可横向滑动列表项的 ListView（带下拉刷新和加载下一页）。
 * MOD_RIGHT：向左滑动一项，露出排在该项右边界之外的视图（如删除按钮）；
 * 松手时滑出过半则停在露出位置，否则退回；slideBack() 把露出的项滑回。
 */
public class SwipeListView extends PullToRefreshAndLoadListView {
	public static final int MOD_RIGHT = 1;

	private final int touchSlop;
	/**
	 * Only MOD_RIGHT turns swiping on; any other value leaves touch handling unchanged.
	 */
	private int mode;
	/** 正在滑动或已滑开的视图，及其可滑动的宽度 */
	private View slideView;
	private int slideWidth;
	private boolean sliding;
	private float downX;
	private float downY;
	private int downScrollX;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void initSlideMode(int mode) {
		this.mode = mode;
	}

	public void slideBack() {
		if (slideView != null) {
			slideView.scrollTo(0, 0);
			slideView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == MOD_RIGHT) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Intercepting takes the move away from the row's children so onTouchEvent can
				// drive the slide.
				if (startSlideIfNeeded(ev)) {
					return true;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == MOD_RIGHT) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (sliding || startSlideIfNeeded(ev)) {
					// Dragging left raises the scroll offset: starting from 0, moving 40 px left
					// gives 40, clamped to the range 0 to slideWidth.
					int x = downScrollX + (int) (downX - ev.getX());
					slideView.scrollTo(Math.max(0, Math.min(slideWidth, x)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (sliding) {
					sliding = false;
					// The row snaps open past the halfway point: with slideWidth 120, an offset of
					// 61 opens fully and 60 slides back.
					if (slideView.getScrollX() > slideWidth / 2) {
						slideView.scrollTo(slideWidth, 0);
					} else {
						slideBack();
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		sliding = false;
		View row = getRowAt(ev);
		if (slideView != null && (row == null || !isInside(slideView, row))) {
			// 点到别的项：先把已滑开的项退回
			slideBack();
		}
	}

	private boolean startSlideIfNeeded(MotionEvent ev) {
		if (sliding) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A slide needs more than the touch slop horizontally, more horizontal than vertical
		// movement, and no refresh in progress.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || isRefreshing()) {
			return false;
		}
		View row = getRowAt(ev);
		View target = row == null ? null : findSlideView(row);
		if (target == null) {
			return false;
		}
		if (slideView != null && slideView != target) {
			slideBack();
		}
		slideView = target;
		// Starting from the current offset lets a row that is already open be dragged closed.
		downScrollX = target.getScrollX();
		sliding = true;
		// 取消列表自身的按下状态
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private View getRowAt(MotionEvent ev) {
		// This uses the stored down point rather than ev, so the row found is the one the gesture
		// began on.
		int position = pointToPosition((int) downX, (int) downY);
		if (position == INVALID_POSITION) {
			return null;
		}
		return getChildAt(position - getFirstVisiblePosition());
	}

	private static boolean isInside(View v, View row) {
		while (v != null) {
			if (v == row) {
				return true;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return false;
	}

	/** 找到有子视图排在自身右边界之外的那一层视图，记下可滑动的宽度 */
	private View findSlideView(View v) {
		// Searches depth-first for the first group whose visible children reach past its own
		// width. For example, a group 480 px wide with a child ending at 600 gives slideWidth 120.
		if (!(v instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) v;
		int right = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				right = Math.max(right, child.getRight());
			}
		}
		if (right > group.getWidth()) {
			slideWidth = right - group.getWidth();
			return group;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View found = findSlideView(group.getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
