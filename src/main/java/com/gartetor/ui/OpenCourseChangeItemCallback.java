package com.gartetor.ui;

/**
 * 页面(ViewPager)切换时通知 Activity 的回调
 */
public interface OpenCourseChangeItemCallback {
	public void changeItem(int curItem);
}
