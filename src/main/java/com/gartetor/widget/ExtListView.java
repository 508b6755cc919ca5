/*
 * Adapts PullToRefreshAndLoadListView to a single ExtListViewListener. The constructor always adds
 * the refresh header. The listener receives both refresh and load-more callbacks, and it fills in
 * the refresh time whenever the header appears.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 带下拉刷新（头部显示上次刷新时间）和上拉加载更多的 ListView。
 * 刷新时间的文字由 ExtListViewListener.updateRefreshTime(tvTime) 填写。
 */
public class ExtListView extends PullToRefreshAndLoadListView {

	private ExtListViewListener listViewListener;

	public ExtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addRefreshHeaderView();
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Load-more is driven by the hasMoreData flag, so turning it off also stops further page
		// loads.
		setHasMoreData(enable);
	}

	public void setListViewListener(final ExtListViewListener listener) {
		listViewListener = listener;
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
		setLoadNextPageListener(new LoadNextPageListener() {
			@Override
			public void onLoad() {
				listener.onLoadMore();
			}
		});
	}

	/** 直接进入刷新状态（显示头部并回调 onRefresh） */
	public void startRelresh() {
		// The guard keeps a refresh that is already running from calling onRefresh a second time.
		if (!isRefreshing()) {
			startRefreshing();
		}
	}

	public void stopRefresh() {
		if (isRefreshing()) {
			onRefreshComplete();
		}
	}

	public void stopLoadMore() {
		if (isLoadingNextPage()) {
			loadNextPageComplete();
		}
	}

	@Override
	protected void onHeaderShow(TextView tvTime) {
		// Without a listener, the time view keeps the visibility set in its layout.
		if (listViewListener != null) {
			tvTime.setVisibility(View.VISIBLE);
			listViewListener.updateRefreshTime(tvTime);
		}
	}

	public interface ExtListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void updateRefreshTime(TextView tvTime);
	}
}
