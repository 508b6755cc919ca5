/*
 * Draws a video cover: the bitmap at a fixed offset, then optionally a translucent blue overlay
 * with white text. setData must supply the bitmap before the first draw, because draw passes mMap
 * straight to the canvas. The last-read flag is fixed at construction and outranks the downloading
 * and paused flags. When it is set, only a lower strip is shaded; otherwise downloading or paused
 * shades the whole cover area, and the downloading text wins over the paused text.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class VideoCoverDrawable extends Drawable {

	private String mTitle;
	private String mAuthor;

	private Bitmap mMap;

	private Context mContext;
	private boolean isDownloading = false;

	private boolean onLastReadedShelf = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIntrinsicHeight = 194;
	private boolean isPaused;

	private int mIntrinsicWidth = 200;

	public VideoCoverDrawable(Context context, boolean readedState) {
		mContext = context;
		onLastReadedShelf = readedState;
	}

	public void setData(String title, String author, Bitmap bitmap) {
		mTitle = title;
		mAuthor = author;
		mMap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		int startX = 5;
		int startY = 35;
		// These are the right and bottom edges, not sizes: 5+180=185 and 35+115=150.
		int width = startX + 180;
		int height = startY + 115;

		// 书本图片
		mPaint.setAlpha(255);
		canvas.drawBitmap(mMap, startX, startY, mPaint);

		mPaint.setColor(Color.rgb(28, 84, 133));
		// setColor resets alpha, so alpha 218 (about 85% opaque) has to be set after it.
		mPaint.setAlpha(218);

		if (onLastReadedShelf) {
			// The band runs from y 110 to 150, the bottom 40 pixels of the 115-pixel cover area.
			Rect lastReadedRect = new Rect(startX, 110, width, height);
			canvas.drawRect(lastReadedRect, mPaint);

			mPaint.setColor(Color.rgb(255, 255, 255));
			mPaint.setTextSize(20);
			canvas.drawText("最近观看", 60, 138, mPaint);
		} else if (isDownloading || isPaused) {
			Rect lastReadedRect = new Rect(startX, startY, width, height);
			canvas.drawRect(lastReadedRect, mPaint);

			mPaint.setColor(Color.rgb(255, 255, 255)); // 填充白色
			mPaint.setTextSize(20);
			if (isDownloading) {
				canvas.drawText("正在载入....", 50, 100, mPaint);
			} else {
				canvas.drawText("暂停....", 50, 100, mPaint);
			}
		}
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
		// 0 equals PixelFormat.UNKNOWN.
		return 0;
	}

	public int getIntrinsicHeight() {
		return mIntrinsicHeight;
	}

	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}
}
