/*
 * Shows a popup pinned to an edge of the anchor's window instead of dropping it down. setMode
 * picks the bottom edge (0, toolbar) or the top edge with full height (1, list), setOffsetY shifts
 * it away from that edge, and setReadMode colors the content for day or night. show reports true
 * to the action listener just as the base class does.
 */
package com.elnoren.reader;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 阅读器的工具栏与列表弹出窗口。
 * mode 0：贴在锚点所在窗口的底部(工具栏)；mode 1：贴在窗口顶部，向下偏移 offsetY(列表)。
 */
public class QuickAction extends CustomPopupWindow {

	private int mMode = 0;

	private int mOffsetY = 0;

	public QuickAction(View anchor, View contentView) {
		super(anchor, contentView);
	}

	public void setMode(int mode) {
		mMode = mode;
		// 列表窗口占满窗口的高度
		mWindow.setHeight(mode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOffsetY(int offsetY) {
		mOffsetY = offsetY;
	}

	/** 0 白天，1 夜间：窗口的底色 */
	public void setReadMode(int readMode) {
		if (mContentView != null) {
			mContentView.setBackgroundColor(readMode == 1 ? Color.rgb(51, 51, 51) : Color.rgb(243, 243, 238));
		}
	}

	@Override
	public void show() {
		if (mMode == 1) {
			mWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.LEFT, 0, mOffsetY);
		} else {
			mWindow.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.LEFT, 0, mOffsetY);
		}
		if (mActionPopListener != null) {
			mActionPopListener.onActionPop(true);
		}
	}
}
