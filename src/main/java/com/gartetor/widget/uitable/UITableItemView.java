/*
 * A FrameLayout carrying the IndexPath of its entry; the setter lets the same view later be given
 * another position.
 */
package com.gartetor.widget.uitable;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 表格中一项（组头或单元格）的视图，记着它当前所在的位置。
 */
public class UITableItemView extends FrameLayout {
	private IndexPath indexPath;

	public UITableItemView(Context context, IndexPath indexPath) {
		super(context);
		this.indexPath = indexPath;
	}

	public void setIndexPath(IndexPath indexPath) {
		this.indexPath = indexPath;
	}
}
