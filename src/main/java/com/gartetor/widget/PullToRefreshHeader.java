/*
 * Inflates and drives the refresh header view shared by the pull-to-refresh list and container.
 * Callers set how much of it shows with setVisibleHeight() and set its look with setState(). They
 * read state, tvTime and contentHeight directly.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvoro.R;

/**
 * 下拉刷新的头部（PullToRefreshListView 与 PullToRefreshBase 共用）：
 * 箭头、进度、状态文字和刷新时间；外层高度即露出的高度。
 */
class PullToRefreshHeader {
	static final int DONE = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int RELEASE_TO_REFRESH = 2;
	static final int REFRESHING = 3;

	final View view;
	final TextView tvTime;
	/** 头部内容完整显示所需的高度，下拉超过它松手即刷新 */
	final int contentHeight;
	int state = DONE;

	private final ImageView ivArrow;
	private final ProgressBar pbRefresh;
	private final TextView tvState;

	PullToRefreshHeader(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, parent, false);
		ivArrow = (ImageView) view.findViewById(R.id.widget_refresh_arrow);
		pbRefresh = (ProgressBar) view.findViewById(R.id.widget_refresh_progress);
		tvState = (TextView) view.findViewById(R.id.widget_refresh_state);
		tvTime = (TextView) view.findViewById(R.id.widget_refresh_time);
		View content = view.findViewById(R.id.widget_refresh_content);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring without constraints before layout gives the content's natural height, which is
		// used as the refresh threshold.
		content.measure(unspecified, unspecified);
		contentHeight = content.getMeasuredHeight();
		// The header starts fully hidden.
		setVisibleHeight(0);
	}

	/** 头部内容贴底，用上边距调整外层高度（ListView 不按高度 0 的 LayoutParams 测量） */
	void setVisibleHeight(int height) {
		// Top padding is the shown height minus contentHeight. With contentHeight 60, a height of
		// 0 gives padding -60 (hidden), and 90 gives 30 px of space above the content; negative
		// heights count as 0.
		view.setPadding(0, Math.max(0, height) - contentHeight, 0, 0);
	}

	void setState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
		// DONE looks the same as PULL_TO_REFRESH; only the stored state differs.
		case DONE:
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setRotation(0);
			pbRefresh.setVisibility(View.GONE);
			tvState.setText(R.string.widget_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setRotation(180);
			pbRefresh.setVisibility(View.GONE);
			tvState.setText(R.string.widget_release_to_refresh);
			break;
		// The arrow keeps its rotation while hidden; the next PULL_TO_REFRESH or
		// RELEASE_TO_REFRESH sets it again.
		case REFRESHING:
			ivArrow.setVisibility(View.GONE);
			pbRefresh.setVisibility(View.VISIBLE);
			tvState.setText(R.string.widget_refreshing);
			break;
		}
	}
}
