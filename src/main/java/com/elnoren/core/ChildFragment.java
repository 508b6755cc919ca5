/*
 * Base for fragments opened inside a parent container, with default hooks that subclasses
 * override. The listener setter ignores its argument, canBack always allows going back, and
 * refreshFragment does nothing.
 */
package com.elnoren.core;

import android.support.v4.app.Fragment;

/**
 * 父容器(ParentFragment)中的子 Fragment
 */
public abstract class ChildFragment extends DefaultFragment {

	/**
	 * 在父容器中打开子 Fragment
	 */
	public interface OnStartFragmentInChildListener {
		void onStartFragmentInChild(Fragment f);
	}

	/**
	 * The base version discards the listener; a subclass that opens child fragments has to
	 * override it to keep the listener.
	 */
	public void setOnStartFragmentInChildListener(OnStartFragmentInChildListener listener) {
	}

	/**
	 * 返回前调用，返回false时不出栈
	 */
	public boolean canBack() {
		return true;
	}

	/**
	 * 上层子 Fragment 出栈后，重新显示时刷新
	 */
	public void refreshFragment() {
	}
}
