/*
 * Lays out the adapter's views in one horizontal row, bottom-aligned and centred, with a fixed
 * side margin. A DataSetObserver rebuilds the row on every change, reusing existing children in
 * place where the adapter returns them.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 最近阅读：把适配器的书一字排开(底部对齐，尺寸由适配器给出)，数据变化时重新生成
 */
public class RecentViewGroup extends LinearLayout {

	private ListAdapter adapter;
	/**
	 * Both change and invalidation trigger the same full rebuild.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public RecentViewGroup(Context context) {
		super(context);
		init();
	}

	public RecentViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * The old adapter is detached first so its changes no longer rebuild this row; passing null
	 * empties the row.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		refresh();
	}

	private void refresh() {
		int count = adapter == null ? 0 : adapter.getCount();
		// A 6dp margin on each side of a child, e.g. 12 px when density is 2.0.
		int margin = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			// The child already at this index is passed to getView as the view to reuse. If it
			// comes back, only its params are updated; otherwise it is replaced at the same index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old, this);
			LayoutParams params = generateLayoutParams(child.getLayoutParams() == null
					? generateDefaultLayoutParams() : child.getLayoutParams());
			params.leftMargin = margin;
			params.rightMargin = margin;
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i, params);
			} else {
				child.setLayoutParams(params);
			}
		}
		// Removes leftover children when the adapter now has fewer items than before.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		requestLayout();
	}
}
