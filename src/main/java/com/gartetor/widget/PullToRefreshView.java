/*
 * Plain LinearLayout with no behaviour of its own; it declares the OnHeaderRefreshListener
 * callback, which receives the view being refreshed.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新的容器视图；本程序只用到它的头部刷新回调接口。
 */
public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
