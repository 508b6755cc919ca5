package com.elnoren.reader;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * 阅读器的工具栏与列表弹出窗口。
 * mode 0：贴在屏幕底部(工具栏)；mode 1：从锚点视图下方弹出(列表)。
 */
public class QuickAction extends CustomPopupWindow {

	private int mMode = 0;

	private int mOffsetY = 0;

	public QuickAction(View anchor, View contentView) {
		super(anchor, contentView);
	}

	public void setMode(int mode) {
		mMode = mode;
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
			mWindow.showAsDropDown(mAnchor, 0, mOffsetY);
		} else {
			mWindow.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.LEFT, 0, mOffsetY);
		}
		if (mActionPopListener != null) {
			mActionPopListener.onActionPop(true);
		}
	}
}
