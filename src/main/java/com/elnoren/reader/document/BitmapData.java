/*
 * Holds one page bitmap plus its dimensions, which setBitmap copies into mBitmapOptions so the
 * page size stays known after clearData recycles the bitmap.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

/**
 * 一页的位图数据
 */
public class BitmapData {

	private Bitmap mBitmap;

	/** 页面可放大到的最大尺寸 */
	public PointF maxSize;

	/** 位图尺寸(位图被回收后用来计算页面大小) */
	public BitmapFactory.Options mBitmapOptions;

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		if (bitmap != null) {
			mBitmapOptions = new BitmapFactory.Options();
			mBitmapOptions.outWidth = bitmap.getWidth();
			mBitmapOptions.outHeight = bitmap.getHeight();
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public boolean isEmpty() {
		// A recycled bitmap counts as empty, so callers must not draw it even while the reference
		// is still kept.
		return mBitmap == null || mBitmap.isRecycled();
	}

	/** 回收位图 */
	public void clearData() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
