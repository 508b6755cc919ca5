/*
 * Holds one cached page of a book: the bitmap info and output data it was rendered from, its page
 * info and the bitmap shown on screen. The discarded, drawing and clean flags are set by the
 * owning cache, and bitmapVersion lets the cache free bitmaps older than a given version.
 * initBitmap lazily builds the bitmap from mBitmapInfo, and recycle releases it.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;

/** 缓存的某一页的书籍信息*/
 public class BookPageInfo {
	 // 页面生成的位图信息
	 public BitmapInfo mBitmapInfo; 
	 // 页面输出数据
	 public PageOutDataInfo mPageOutData; 
	 public PageInfo mPageInfo;
	 public RectF mPageRectF;
	 public Bitmap mBitmap;
	 
	 private boolean discarded; // 缓存中，标记该页数据得放弃掉
	 private boolean drawing; // 正在使用此页绘制页面
	 private boolean clean; // 该页的数据，已经被更新到bitmapInfo的位图中
	 /**
	  * recycleOldBitmap frees this page only when the given version is strictly greater; for
	  * example, bitmapVersion 2 is recycled for version 3 but kept for version 2.
	  */
	 public long bitmapVersion = 0; // 位图版本号，低于回收版本的位图会被回收
	 
	 public boolean isDiscarded() {
		return discarded;
	}
	 
	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}

	public boolean isDrawing() {
		return drawing;
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}
	
	public boolean isClean() {
		return clean;
	}
	
	public void setClean(boolean clean) {
		this.clean = clean;
	}

	/**
	 * 清除本页数据，以便gc回收与内存利用
	 */
	public void recycle() {
		// Only the rect and bitmap are dropped; mBitmapInfo stays, so initBitmap can rebuild the
		// bitmap later.
		mPageRectF = null;
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * 回收版本号小于设定的bitmap
	 * @param version
	 */
	public void recycleOldBitmap(long version){
		if(version > bitmapVersion){
			recycle();
			return ;
		}
		return ;
	}
	
	/**
	 * Requires mBitmapInfo to be non-null, and does nothing while a bitmap already exists.
	 */
	public void initBitmap() {
		if(mBitmap == null) {
			// -1 stands for "no reader info"; types -1, 5, 101 and 102 go through
			// getBitmapAndDrawHeaderFooter, and every other type gets the plain bitmap.
			int bookType = -1;
			if (mBitmapInfo.getBookReaderInfo() != null) {
				bookType = mBitmapInfo.getBookReaderInfo().mBookType;
			}
			// 这些类型需要绘制页眉页脚
			if (bookType != -1 && bookType != 5
					&& bookType != 101
					&& bookType != 102)
				mBitmap = mBitmapInfo.getBitmap();
			else
				mBitmap = mBitmapInfo.getBitmapAndDrawHeaderFooter();
		}
	}
	
	/**
	 * Returns false when the bitmap info has no page-number rect.
	 */
	public boolean isPointInPageNoRect(float x,float y){
		if(mBitmapInfo.mPageNoRectF == null)
			return false;
		else 
			return mBitmapInfo.mPageNoRectF.contains(x, y);
	}

	@Override
	public String toString() {
		return "BookPageInfo [mBitmapInfo=" + mBitmapInfo + ", mPageOutData="
				+ mPageOutData + ", mPageInfo=" + mPageInfo + ", mPageRectF="
				+ mPageRectF + "]";
	}

}
