/*
 * ListView that tracks downward drags from its top in onTouchEvent and resizes the shared header;
 * other touches go back to the list. startY is -1 while no drag is tracked, and pulling becomes
 * true once the header starts to show. A refresh begins when the finger is released past
 * contentHeight. Without addRefreshHeaderView(), when disabled, or while refreshing, touches go
 * straight to the ListView.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView：addRefreshHeaderView() 加上头部后，在列表顶部下拉露出头部，
 * 拉过头部高度松手即进入刷新状态并回调 OnRefreshListener.onRefresh()，
 * 数据加载完后由调用者 onRefreshComplete() 收起头部。
 */
public class PullToRefreshListView extends ListView {
	/** 手指移动距离与头部露出高度之比 */
	private static final float PULL_RATIO = 2f;

	private PullToRefreshHeader header;
	private OnRefreshListener onRefreshListener;
	/** 是否允许下拉刷新（ExtListView 可关闭） */
	boolean pullRefreshEnabled = true;
	/**
	 * A value of -1 means no drag start is recorded.
	 */
	private float startY = -1;
	private boolean pulling;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addRefreshHeaderView() {
		if (header == null) {
			header = new PullToRefreshHeader(getContext(), this);
			addHeaderView(header.view, null, false);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return header != null && header.state == PullToRefreshHeader.REFRESHING;
	}

	public void onRefreshComplete() {
		if (header != null) {
			header.setState(PullToRefreshHeader.DONE);
			header.setVisibleHeight(0);
		}
	}

	/** 显示刷新中的头部并回调刷新 */
	void startRefreshing() {
		// This assumes addRefreshHeaderView() has already run. onHeaderShow runs before onRefresh
		// so subclasses can fill in the time first.
		header.setState(PullToRefreshHeader.REFRESHING);
		header.setVisibleHeight(header.contentHeight);
		onHeaderShow(header.tvTime);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/** 头部开始露出时调用，子类可在此更新刷新时间 */
	protected void onHeaderShow(TextView tvTime) {
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null || !pullRefreshEnabled || isRefreshing()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking only starts from the top; a gesture that starts lower can still begin
			// tracking later, once the list scrolls back to the top.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Half the finger travel sets the header height, so 80 px down shows 40 px.
				int pull = (int) ((ev.getY() - startY) / PULL_RATIO);
				if (pull > 0) {
					if (!pulling) {
						// 交给头部处理，取消列表自身的按下/滚动
						pulling = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
						onHeaderShow(header.tvTime);
					}
					header.setVisibleHeight(pull);
					header.setState(pull >= header.contentHeight ? PullToRefreshHeader.RELEASE_TO_REFRESH
							: PullToRefreshHeader.PULL_TO_REFRESH);
					// Consuming the move keeps the list from scrolling while the header is being
					// pulled.
					return true;
				} else if (pulling) {
					// 推回顶部以上：收起头部，列表继续正常滚动
					pulling = false;
					startY = -1;
					header.setVisibleHeight(0);
					header.setState(PullToRefreshHeader.DONE);
					return true;
				} else {
					// 向上滑动：列表自己滚动，回到顶部后重新起算
					startY = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pulling) {
				pulling = false;
				if (header.state == PullToRefreshHeader.RELEASE_TO_REFRESH) {
					// Released past the threshold, the header stays open at full height and the
					// refresh starts.
					startRefreshing();
				} else {
					header.setVisibleHeight(0);
					header.setState(PullToRefreshHeader.DONE);
				}
				// The release is consumed so the list does not treat it as a click.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
