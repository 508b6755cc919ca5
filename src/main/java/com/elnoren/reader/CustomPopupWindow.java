/*
 * Wraps an Android PopupWindow that drops down below an anchor view and reports show and hide
 * through IActionPopListener. show calls the listener with true after displaying. Every dismissal,
 * whether from dismiss() or from an outside touch, goes through the window's dismiss listener,
 * which reports false and then forwards to the optional extra OnDismissListener.
 */
package com.elnoren.reader;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 阅读器的弹出窗口：锚定在某个视图上，显示与消失时通知监听者
 */
public class CustomPopupWindow {

	/** 弹出窗口显示或消失 */
	public interface IActionPopListener {
		void onActionPop(boolean isShowing);
	}

	protected View mAnchor;

	protected View mContentView;

	protected PopupWindow mWindow;

	protected IActionPopListener mActionPopListener;

	private PopupWindow.OnDismissListener mOnDismissListener;

	public CustomPopupWindow(View anchor, View contentView) {
		mAnchor = anchor;
		mContentView = contentView;
		// The window is focusable, full width and as high as its content. A background drawable is
		// set next so that touches outside the popup can dismiss it.
		mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mActionPopListener != null) {
					mActionPopListener.onActionPop(false);
				}
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss();
				}
			}
		});
	}

	public void setActionPopListerner(IActionPopListener listener) {
		mActionPopListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public void setAnimStyle(int style) {
		mWindow.setAnimationStyle(style);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
		if (mActionPopListener != null) {
			mActionPopListener.onActionPop(true);
		}
	}

	public void dismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
