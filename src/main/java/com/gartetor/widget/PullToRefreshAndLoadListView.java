/*
 * Adds next-page loading to PullToRefreshListView by listening to its own scrolling. When the last
 * row comes into view and more data is available, it shows the footer and calls the load listener.
 * It then waits until loadNextPageComplete() clears the loading flag before calling again. The
 * view registers itself as the ListView scroll listener and forwards events to any external one.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.belvoro.R;

/**
 * 下拉刷新并在滚动到底部时加载下一页的 ListView。
 * 有下一页（setHasMoreData(true)）且滚到最后一项时显示"正在加载..."并回调
 * LoadNextPageListener.onLoad()，加载完由调用者 loadNextPageComplete()。
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	private LoadNextPageListener loadNextPageListener;
	private OnScrollListener onScrollListener;
	private View footerContent;
	private boolean hasMoreData;
	private boolean loadingNextPage;

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The call goes to super because the override below only stores external listeners.
		super.setOnScrollListener(this);
	}

	public void setLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
		this.loadNextPageListener = loadNextPageListener;
		if (footerContent == null) {
			View footer = LayoutInflater.from(getContext()).inflate(R.layout.widget_load_more_footer, this, false);
			footerContent = footer.findViewById(R.id.widget_load_more_content);
			// The footer is added once, as a non-selectable footer, when the first listener is
			// set. From then on footerContent is non-null whenever a load listener exists, which
			// onScroll relies on.
			addFooterView(footer, null, false);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public boolean isLoadingNextPage() {
		return loadingNextPage;
	}

	public void loadNextPageComplete() {
		loadingNextPage = false;
		if (footerContent != null) {
			footerContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Real rows exist only beyond the header and footer views: with one header and one footer,
		// a total of 2 items means the list is empty.
		boolean hasData = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// For example, first position 5 plus 6 visible items reaches a total of 11, so the end of
		// the list is in view.
		boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (loadNextPageListener != null && hasMoreData && !loadingNextPage && !isRefreshing() && hasData && atEnd) {
			loadingNextPage = true;
			footerContent.setVisibility(View.VISIBLE);
			loadNextPageListener.onLoad();
		}
	}

	public interface LoadNextPageListener {
		public void onLoad();
	}
}
