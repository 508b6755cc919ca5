/*
 * Turns a page's BitmapData into a display bitmap. getBitmap returns a mutable copy, and
 * getBitmapAndDrawHeaderFooter draws the header and footer onto that copy through BitmapDrawUtil.
 * It uses night colors when the reader config's read mode is 1 and records where the page number
 * landed in mPageNoRectF.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.util.BitmapDrawUtil;

/**
 * 页面位图：由页数据生成显示用的位图(需要时画上页眉页脚)
 */
public class BitmapInfo {

	private BookReaderInfo mBookReaderInfo;

	public BitmapData mBitmapData;

	private String mHeader;

	private String mFooter;

	/** 页脚页码的位置 */
	public RectF mPageNoRectF;

	public BitmapInfo(BookReaderInfo bookReaderInfo) {
		mBookReaderInfo = bookReaderInfo;
	}

	public void setBitmapData(BitmapData bitmapData) {
		mBitmapData = bitmapData;
	}

	public BookReaderInfo getBookReaderInfo() {
		return mBookReaderInfo;
	}

	public void setHeader(String header) {
		mHeader = header;
	}

	public void setFooter(String footer) {
		mFooter = footer;
	}

	public PointF getMaxSize() {
		if (mBitmapData != null && mBitmapData.maxSize != null) {
			return mBitmapData.maxSize;
		}
		// (-1, -1) marks an unknown maximum size when no data or no size has been set.
		return new PointF(-1, -1);
	}

	/** 页面位图的副本(显示用，可单独回收) */
	public Bitmap getBitmap() {
		if (mBitmapData == null || mBitmapData.isEmpty()) {
			return null;
		}
		Bitmap src = mBitmapData.getBitmap();
		// The copy is mutable so the header and footer can be drawn without touching the cached
		// source. A null config falls back to ARGB_8888 because copy needs a concrete config.
		return src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), true);
	}

	/** 页面位图的副本，画上页眉(书名)与页脚(页码) */
	public Bitmap getBitmapAndDrawHeaderFooter() {
		Bitmap bmp = getBitmap();
		if (bmp == null || mBookReaderInfo == null) {
			return bmp;
		}
		boolean night = mBookReaderInfo.mBookReaderConfig != null
				&& mBookReaderInfo.mBookReaderConfig.getReadMode() == 1;
		Canvas canvas = new Canvas(bmp);
		BitmapDrawUtil.drawPageHeader(mBookReaderInfo.mActivity, canvas, bmp.getWidth(), mHeader, night);
		mPageNoRectF = BitmapDrawUtil.drawPageFooter(mBookReaderInfo.mActivity, canvas, bmp.getWidth(),
				bmp.getHeight(), mFooter, night);
		return bmp;
	}
}
