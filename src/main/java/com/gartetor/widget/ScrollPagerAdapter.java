/*
 * Abstract adapter for a paged grid of cells. Subclasses supply the cells, edit-mode reordering
 * and resource release. This class keeps the observers that are told about data changes.
 */
package com.gartetor.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * 分屏滚动格子视图的适配器：按位置取视图（isCurScreen 表示是否在当前屏，可决定是否加载图片），
 * 编辑模式下可拖动交换位置，离开屏幕的视图可释放资源。
 */
public abstract class ScrollPagerAdapter {
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	/** 显示的格子数 */
	public abstract int getCount();

	/** 数据项数（不含"添加"格子） */
	public abstract int getDataCount();

	public abstract View getView(int position, View convertView, boolean isCurScreen);

	public abstract boolean isEditMode();

	/** 把 startPosition 的项移到 endPosition */
	public abstract void exchange(int startPosition, int endPosition);

	/** 视图离开当前屏时释放其占用的资源（图片等） */
	public abstract void releaseViewResources(int position, View convertView);

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		// Calls onChanged() on each registered observer so views bound to this adapter can
		// rebuild.
		dataSetObservable.notifyChanged();
	}
}
