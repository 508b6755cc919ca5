/*
 * Renders a placeholder cover at fixed pixel positions: a white page, the supplied book bitmap,
 * and then the title and author, centred by character count. On the recently read shelf it adds a
 * blue banner; otherwise, while downloading or paused, it covers everything with a blue overlay
 * and a status label. setData must run before draw, because draw dereferences the title, author
 * and bitmap without null checks. The state setters do not invalidate, so a change shows only at
 * the next redraw the host triggers.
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

public class PaperCoverDrawable extends Drawable {

	private String mTitle;
	private String mAuthor;

	private Context mContext;
	private boolean isDownloading;
	private boolean onLastReadedShelf;
	private boolean isPaused;

	/**
	 * A single Paint is reused for every section of draw. Each section sets its own colour and
	 * text size first, so earlier settings do not leak.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mMap;
	private int mIntrinsicHeight = 194;
	private int mIntrinsicWidth = 165;

	public PaperCoverDrawable(Context context, boolean readedState) {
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
		// 绘制白色背景
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(24, 11, 135, 160, mPaint);
		// 书本图片
		canvas.drawBitmap(mMap, 22, 0, mPaint);

		// 绘制书名
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(18);
		int xOff = 22 + 14;
		// A title of up to 5 characters sits on one line, shifted 9px for each missing character:
		// length 3 is drawn at 36+18=54. Titles of 6 to 10 characters split after the fifth
		// character, and the second line starts at 36+(10-length)*9, so length 7 starts at 63.
		// Longer titles show characters 6 to 8 followed by an ellipsis.
		int length = mTitle.length();
		if (length <= 5) {
			int x = (5 - length) * 9;
			canvas.drawText(mTitle, xOff + x, 38, mPaint);
		} else if (length > 5 && length <= 10) {
			String title = mTitle.substring(0, 5);
			canvas.drawText(title, xOff, 30, mPaint);
			title = mTitle.substring(5);
			xOff = (10 - length) * 9;
			canvas.drawText(title, xOff + 36, 48, mPaint);
		} else {
			String title = mTitle.substring(0, 5);
			canvas.drawText(title, xOff, 30, mPaint);
			title = mTitle.substring(5, 8);
			canvas.drawText(title + "...", 54, 48, mPaint);
		}

		// 绘制著作者
		mPaint.setTextSize(12);
		length = mAuthor.length();
		// An author of up to 3 characters is drawn at 48+(2-length)*6+22, so length 1 lands at 76
		// and length 3 at 64. Longer names are cut to two characters plus an ellipsis.
		if (length <= 3) {
			xOff = (2 - length) * 6 + 22;
			canvas.drawText(mAuthor, 48 + xOff, 64, mPaint);
		} else {
			String title = mAuthor.substring(0, 2);
			canvas.drawText(title + "...", 66, 64, mPaint);
		}

		// 绘制最近阅读的色块
		if (onLastReadedShelf) {
			// setColor comes before setAlpha because setColor also replaces the alpha.
			mPaint.setColor(Color.rgb(28, 84, 133));
			mPaint.setAlpha(218);
			Rect lastReadedRect = new Rect(22, 114, 126, 140);
			canvas.drawRect(lastReadedRect, mPaint);

			mPaint.setColor(Color.rgb(255, 255, 255));
			mPaint.setTextSize(16);
			canvas.drawText("最近阅读", 46, 133, mPaint);
		}

		// The overlay is skipped on the recently read shelf, so there the banner wins over
		// download status.
		if ((isDownloading || isPaused) && !onLastReadedShelf) {
			mPaint.setColor(Color.rgb(28, 84, 133));
			mPaint.setAlpha(218);
			Rect lastReadedRect = new Rect(22, 0, 138, 160);
			canvas.drawRect(lastReadedRect, mPaint);

			mPaint.setColor(Color.rgb(255, 255, 255));
			mPaint.setTextSize(14);
			// When both flags are set, the downloading label takes priority over the paused one.
			if (isDownloading) {
				canvas.drawText("正在载入....", 50, 105, mPaint);
			} else {
				canvas.drawText("暂停....", 50, 105, mPaint);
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
