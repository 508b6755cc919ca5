/*
 * Hands a page view's drawing, layout, scroll animation and touches to the current PageShowMode
 * and keeps that mode told of the view size. Before setPageMode is called, it draws nothing and
 * handles touches as a plain View.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.bookreader.PageShowMode;

/**
 * 书页视图：由翻页方式(PageShowMode)画页、处理触摸与翻页动画
 */
public class BookView extends View {

	private PageShowMode mPageMode;

	public BookView(Context context) {
		super(context);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageMode(PageShowMode pageMode) {
		mPageMode = pageMode;
		// A mode set after layout gets the current size at once; a mode set before layout receives
		// it later from onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0) {
			mPageMode.setScreen(getWidth(), getHeight());
		}
		postInvalidate();
	}

	public PageShowMode getPageMode() {
		return mPageMode;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPageMode != null && w > 0 && h > 0) {
			mPageMode.setScreen(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mPageMode != null) {
			mPageMode.layout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPageMode != null) {
			mPageMode.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		// computeScroll runs during each draw pass, which lets the mode advance its page-turn
		// animation.
		if (mPageMode != null) {
			mPageMode.computeScroll();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPageMode != null) {
			return mPageMode.doTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
