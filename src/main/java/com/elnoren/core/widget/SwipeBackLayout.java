/*
 * Wraps content so a rightward drag moves it with the finger. Releasing past half the width slides
 * it off and calls the listener; releasing sooner slides it back. onInterceptTouchEvent claims
 * drags from child views, onTouchEvent moves content with scrollBy, and Scroller with
 * computeScroll runs the settle animation. isScreenEdge limits starts to a 24 dip strip at the
 * left edge.
 */
package com.elnoren.core.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 向右滑动关闭页面的布局：内容随手指右移，超过一半宽度松手时滑出并回调slidingFinish
 */
public class SwipeBackLayout extends FrameLayout {

	/** 滑动关闭的回调 */
	public interface OnSlidingfinishListener {
		void slidingFinish();
	}

	private static final int EDGE_SIZE_DIP = 24;

	private OnSlidingfinishListener onSlidingfinishListener;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mEdgeSize;

	/** 禁止滑动 */
	private boolean isForbidSlide = false;
	/** 只能从屏幕左边缘开始滑动 */
	private boolean isScreenEdge = false;

	private int downX, downY, lastX;
	private boolean isSliding = false;
	private boolean isFinish = false;
	private boolean fromEdge = false;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts dip to pixels with rounding: at density 1.5, 24 dip is 36.5, truncated to 36
		// px.
		mEdgeSize = (int) (EDGE_SIZE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 把Activity的内容放入本布局，使整个页面可滑动关闭
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The content leaves the decor before it is added here, since a view cannot have two
		// parents.
		decor.removeView(decorChild);
		addView(decorChild);
		decor.addView(this);
	}

	public void setCallBackListener(OnSlidingfinishListener listener) {
		this.onSlidingfinishListener = listener;
	}

	public void setForbidSlide(boolean isForbidSlide) {
		this.isForbidSlide = isForbidSlide;
	}

	public void setScreenEdge(boolean isScreenEdge) {
		this.isScreenEdge = isScreenEdge;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isForbidSlide) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			fromEdge = ev.getX() <= mEdgeSize;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) ev.getRawX() - downX;
			int dy = (int) ev.getRawY() - downY;
			// Claims the gesture once it moves right past the touch slop and more horizontally
			// than vertically: with slop 8, dx 20 with dy 10 claims it, but dy -25 does not. lastX
			// is not updated here, so the first move in onTouchEvent catches up all movement since
			// the down event.
			if ((!isScreenEdge || fromEdge) && dx > mTouchSlop && Math.abs(dy) < dx) {
				isSliding = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isForbidSlide) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = (int) event.getRawX();
			downY = (int) event.getRawY();
			fromEdge = event.getX() <= mEdgeSize;
			// Returning false when an edge start is required but missing drops the rest of this
			// gesture.
			return !isScreenEdge || fromEdge;
		case MotionEvent.ACTION_MOVE: {
			int moveX = (int) event.getRawX();
			// A rightward finger move gives a negative deltaX, and a negative scroll shifts the
			// content right.
			int deltaX = lastX - moveX;
			lastX = moveX;
			if (!isSliding && moveX - downX > mTouchSlop
					&& Math.abs((int) event.getRawY() - downY) < moveX - downX
					&& (!isScreenEdge || fromEdge)) {
				isSliding = true;
			}
			// Scrolls only while the finger stays right of the point where it went down.
			if (isSliding && moveX - downX >= 0) {
				scrollBy(deltaX, 0);
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isSliding) {
				isSliding = false;
				// scrollX is negative while content is shifted right; with width 1080, scrollX
				// -600 gives 600 >= 540, so the page slides out.
				if (-getScrollX() >= getWidth() / 2) {
					isFinish = true;
					scrollRight();
				} else {
					isFinish = false;
					scrollOrigin();
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 滑出页面 */
	private void scrollRight() {
		int delta = getWidth() + getScrollX();
		// With width 1080 and scrollX -600, delta is 480, so it scrolls -479 px in 480 ms and ends
		// at -1079.
		mScroller.startScroll(getScrollX(), 0, -delta + 1, 0, Math.abs(delta));
		postInvalidate();
	}

	/** 回到原位 */
	private void scrollOrigin() {
		int delta = getScrollX();
		// Scrolls back to 0 in as many ms as pixels remain, for example 300 ms from scrollX -300.
		mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			// When the settle toward the right ends, the listener is called; without a listener
			// the content snaps back to 0.
			if (mScroller.isFinished() && isFinish) {
				isFinish = false;
				if (onSlidingfinishListener != null) {
					onSlidingfinishListener.slidingFinish();
				} else {
					scrollTo(0, 0);
				}
			}
		}
	}
}
