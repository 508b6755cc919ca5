/*
 * ViewPager whose finger swiping between pages can be switched off at runtime.
 */
package com.gartetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指左右滑动翻页的 ViewPager（仍可 setCurrentItem 切换）。
 * 禁止滑动时，expenseOnTouch 为 true 则自己消费触摸事件，否则交回父视图。
 */
public class ForbidenScrollViewPager extends ViewPager {
	private boolean forbidenScroll;
	private boolean expenseOnTouch;

	public ForbidenScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setForbidenScroll(boolean forbidenScroll) {
		this.forbidenScroll = forbidenScroll;
	}

	public void setExpenseOnTouch(boolean expenseOnTouch) {
		this.expenseOnTouch = expenseOnTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (forbidenScroll) {
			// Never intercepting lets child views receive the whole gesture.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (forbidenScroll) {
			// Returning false marks the touch as unhandled, so it goes back up to the parent;
			// returning true swallows it here.
			return expenseOnTouch;
		}
		return super.onTouchEvent(ev);
	}
}
