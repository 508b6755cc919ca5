/*
 * Pull-to-refresh container whose refreshable child is a GridView built from the container's own
 * layout attributes.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.belvoro.R;

/**
 * 下拉刷新的 GridView 容器。布局里写给它的 GridView 属性（列数、间距等）用于内部的
 * GridView，内部 GridView 的 id 为 R.id.gridview。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gridView = getRefreshableView();
		// The grid counts as at the top when its first item is position 0 and that item's top is
		// not above the padding; an empty grid also counts as at the top.
		return gridView.getFirstVisiblePosition() == 0
				&& (gridView.getChildCount() == 0 || gridView.getChildAt(0).getTop() >= gridView.getPaddingTop());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Scroll listeners go to the inner GridView.
		getRefreshableView().setOnScrollListener(l);
	}
}
