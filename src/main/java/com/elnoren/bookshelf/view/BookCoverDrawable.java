/*
 * Draws a book cover bitmap stretched over the drawable's bounds, then may darken it with
 * translucent black overlays. The setters for the downloading, paused and foreground flags call
 * invalidateSelf, so the host view redraws. On each pass draw reads those flags and paints the
 * cover first, then any overlays on top in a fixed order. The intrinsic size of 100 by 140 is what
 * the drawable reports to whatever lays it out.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BookCoverDrawable extends Drawable {

	/**
	 * Cover image. It may be null or recycled, and then draw skips it and paints only the
	 * overlays.
	 */
	private Bitmap mCover;

	private boolean onLastReadedShelf;

	private boolean isDownloading;

	private boolean isPaused;

	/**
	 * getIntrinsicHeight and getIntrinsicWidth return these values, and nothing in the class
	 * changes them.
	 */
	private int mIntrinsicHeight = 140;
	private int mIntrinsicWidth = 100;

	/**
	 * When true, drawForegroundShadow adds a black layer with alpha 0x48 (72 of 255, about 28%).
	 */
	private boolean isForeground = false;
	private static final String TAG_NEW_BOOK = "tag_new_book";
	private static final String TAG = BookCoverDrawable.class.getSimpleName();

	private Context mContext;

	public BookCoverDrawable(Context context) {
		mContext = context;
	}

	public BookCoverDrawable(boolean isOnLastReadedShelf, Bitmap cover) {
		onLastReadedShelf = isOnLastReadedShelf;
		mCover = cover;
	}

	public void setIsOnRecentReadedShelf(boolean isReaded) {
		onLastReadedShelf = isReaded;
	}

	public void setCoverBitMap(Bitmap cover) {
		mCover = cover;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int mViewWidth = bounds.width();
		int mViewHeight = bounds.height();

		drawCover(canvas);

		// Both overlay helpers share one Paint. Each sets its own colour before drawing, so the
		// colour from the first call does not carry into the second.
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Downloading and paused get the same half-transparent overlay. If the foreground flag is
		// also set, the two overlays stack and the cover gets darker still.
		if (isDownloading || isPaused) {
			drawDownloadingShadow(canvas, 0, 0, mViewWidth, mViewHeight, mPaint);
		}

		drawForegroundShadow(canvas, 0, 0, mViewWidth, mViewHeight, mPaint);
	}

	private void drawBottomOval(Canvas canvas, int startX, int width, int height, Paint mPaint) {
		mPaint.setColor(0xdd808080);
		canvas.drawOval(new RectF(startX, height - 8, width, height), mPaint);
	}

	private void drawCover(Canvas canvas) {
		if (mCover != null && mCover.isRecycled() == false) {
			// A null source rect means the whole bitmap is scaled into the bounds, with no regard
			// for aspect ratio.
			canvas.drawBitmap(mCover, null, getBounds(), null);
		}
	}

	private void drawDownloadingShadow(Canvas canvas, int startX, int startY, int width, int height, Paint mPaint) {
		// setAlpha must come after setColor, because setColor replaces the alpha as well. In this
		// order opaque black becomes 128 alpha, about 50%; the reverse order would leave it at
		// 255.
		mPaint.setColor(Color.rgb(0, 0, 0));
		mPaint.setAlpha(128);
		Rect blueCover = new Rect(startX, startY, width, height);
		canvas.drawRect(blueCover, mPaint);
	}

	private void drawForegroundShadow(Canvas canvas, int startX, int startY, int width, int height, Paint mPaint) {
		if (this.isForeground) {
			mPaint.setColor(0x48000000);
			Rect foreground = new Rect(startX, startY, width, height);
			canvas.drawRect(foreground, mPaint);
		}
	}

	private void drawTopLeftPadding(Canvas canvas, int startX, int startY, int width, int height, Paint mPaint) {
		mPaint.setColor(0xff9f9f9f);
		canvas.drawLine(startX - 5, startY - 6, width - 1, startY - 6, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(startX - 4, startY - 5, width - 2, startY - 5, mPaint);
		mPaint.setColor(0xffc1c1c1);
		canvas.drawLine(startX - 3, startY - 4, width - 2, startY - 4, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(startX - 2, startY - 3, width - 2, startY - 3, mPaint);
		mPaint.setColor(0xffc1c1c1);
		canvas.drawLine(startX - 1, startY - 2, width - 1, startY - 2, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(startX, startY - 1, width, startY - 1, mPaint);

		mPaint.setColor(0xff212121);
		canvas.drawLine(startX - 5, startY - 6, startX - 5, height - 6 - 6, mPaint);
		canvas.drawLine(startX - 4, startY - 5, startX - 4, height - 5 - 6, mPaint);
		canvas.drawLine(startX - 3, startY - 4, startX - 3, height - 4 - 6, mPaint);
		canvas.drawLine(startX - 2, startY - 3, startX - 2, height - 3 - 6, mPaint);
		canvas.drawLine(startX - 1, startY - 2, startX - 1, height - 2 - 6, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Do nothing
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Do nothing
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}

	public int getIntrinsicHeight() {
		return mIntrinsicHeight;
	}

	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}

	public void setIsDownloading(boolean isDownloading) {
		// invalidateSelf asks the callback for a redraw, so the overlay appears without the caller
		// doing anything more.
		this.isDownloading = isDownloading;
		invalidateSelf();
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setIsPaused(boolean isPaused) {
		this.isPaused = isPaused;
		invalidateSelf();
	}

	public void setForeground(boolean foreground) {
		isForeground = foreground;
		invalidateSelf();
	}

}
