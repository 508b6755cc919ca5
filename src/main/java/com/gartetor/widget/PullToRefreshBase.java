/*
 * Vertical LinearLayout that puts a refresh header above a child view built by the subclass. It
 * turns a downward drag from the child's top into a pull-to-refresh gesture. onInterceptTouchEvent
 * decides when a drag starts and takes over the events, and onTouchEvent resizes the header and
 * fires the refresh on release. While the header is REFRESHING no new drag starts, until
 * onRefreshComplete() resets it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：上面是刷新头部，下面是可刷新的视图（由子类创建）。
 * 可刷新视图已在顶部时向下拉，露出头部，拉过头部高度松手即刷新并回调
 * OnRefreshListener.onRefresh()，加载完由调用者 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** 手指移动距离与头部露出高度之比 */
	private static final float PULL_RATIO = 2f;

	private final PullToRefreshHeader header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean pullToRefreshEnabled = true;
	private boolean dragging;
	private float startX;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new PullToRefreshHeader(context, this);
		addView(header.view);
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 gives the child all the space left under the header.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已滚到顶部 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		header.setState(PullToRefreshHeader.DONE);
		header.setVisibleHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the child.
		if (!pullToRefreshEnabled || header.state == PullToRefreshHeader.REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			// A drag starts only after the finger moves down past the touch slop, more vertically
			// than horizontally, with the child scrolled to its top.
			if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - startX) && isReadyForPull()) {
				dragging = true;
				// Re-basing startY makes the header start at zero instead of jumping by the slop
				// distance.
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel becomes header height: 120 px of drag shows 60 px, which
			// reaches RELEASE_TO_REFRESH if contentHeight is 60 or less.
			int pull = (int) ((ev.getY() - startY) / PULL_RATIO);
			header.setVisibleHeight(pull);
			header.setState(pull >= header.contentHeight ? PullToRefreshHeader.RELEASE_TO_REFRESH
					: PullToRefreshHeader.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (header.state == PullToRefreshHeader.RELEASE_TO_REFRESH) {
				header.setState(PullToRefreshHeader.REFRESHING);
				// Keeps the header at full content height while the refresh runs.
				header.setVisibleHeight(header.contentHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
