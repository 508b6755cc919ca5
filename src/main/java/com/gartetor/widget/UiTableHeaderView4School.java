/*
 * A group header for the region/school table that finds its views by type, not by id. The first
 * TextView met in a depth-first walk is the title and the first ImageView is the icon, so the
 * header layout's order decides which views are used.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.widget.uitable.IndexPath;
import com.gartetor.widget.uitable.UITableHeaderView;

/**
 * 选择地区/学校表格的组头，用给定的布局：其中第一个 TextView 是标题，第一个 ImageView 是图标。
 */
public class UiTableHeaderView4School extends UITableHeaderView {

	public UiTableHeaderView4School(Context context, IndexPath indexPath, int headerResId) {
		super(context, indexPath, headerResId);
	}

	@Override
	public TextView getTitleView() {
		// Gives null when the header layout holds no TextView, and callers of getTitleView then
		// get null too.
		return (TextView) findFirst(this, TextView.class);
	}

	public ImageView getIcon() {
		return (ImageView) findFirst(this, ImageView.class);
	}

	/**
	 * Returns v itself if it is of the type, and otherwise searches each child in order, going
	 * down into it before trying the next child. A match nested under an earlier child therefore
	 * wins over a later sibling, and null means nothing in the subtree matched.
	 */
	private static View findFirst(View v, Class<? extends View> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
