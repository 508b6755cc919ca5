/*
 * Steps the EPUB font size up or down within a fixed range while keeping the reading position.
 * Each zoom first pins the current page's first-word record and hands it to the book manager. It
 * then asks the manager to zoom. The stored font-size config changes only if that zoom did not
 * return -1. The outcome is left in mZoomFontState for callers to read.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.BookPagesInfo;

/**
 * 
 * @className EpubBookZoom.java
 * @description:Epub缩放操作
 */
public class EpubBookZoom {
	/**
	 * The context must implement ReaderListener, or this cast throws ClassCastException.
	 */
	public EpubBookZoom(Context context) {
		mContext = context;
		mActionListener = (ReaderListener) context;
		mBookReaderInfo = mActionListener.getBookReaderInfo();
	}

	protected Context mContext;
	protected ReaderListener mActionListener; // 动作监听
	protected BookReaderInfo mBookReaderInfo;

	private BookPagesInfo mBookpiZoom; // 缩放后记录当前页的书本记录
	private final int ZOOM_MAX = 6; // 最大缩放比例
	private final int ZOOM_MIN = -5; // 最小缩放比例
	/**
	 * Result code of the last zoom call. It is 1 or -1 at the limit, 50 or -50 when no record
	 * exists or the manager returns -1, and 100 or -100 on success.
	 */
	public int mZoomFontState = 0;

	/* Epub放大 */
	public void zoomInEpub() {
		if (!canZoomIn())
			mZoomFontState = 1;
		else {
			mZoomFontState = 100;
			// 放大前记录下当前页的书本记录
			if (!svaeBookpiZoom()) {
				mActionListener.isLoadingPage(true);
				mZoomFontState = 50;
			} else {
				if (mBookReaderInfo.bmManager.zoomIn() == -1)
					mZoomFontState = 50;
				else
					mBookReaderInfo.mBookReaderConfig.zoomInFontSize(); // 修改放大后的配置文件
			}

		}
	}

	/* Epub缩小 */
	public void zoomOutEpub() {

		if (!canZoomOut())
			mZoomFontState = -1;
		else {
			mZoomFontState = -100;
			// 缩小前记录下当前页的书本记录
			if (!svaeBookpiZoom()) {
				mActionListener.isLoadingPage(true);
				mZoomFontState = -50;
			} else {
				if (mBookReaderInfo.bmManager.zoomOut() == -1)
					mZoomFontState = -50;
				else
					mBookReaderInfo.mBookReaderConfig.zoomOutFontSize();
			}

		}
	}

	/**
	 * Returns false only when nothing is cached and the current page has no page info. A cached
	 * record is reused until clearZoomBookpi, so repeated steps stay anchored to one position.
	 */
	private boolean svaeBookpiZoom() {
		if (mBookpiZoom == null) {
			if (mBookReaderInfo.mCurPage.mBookPageInfo != null) {
				mBookpiZoom = new BookPagesInfo();
				mBookpiZoom
						.setRecord(mBookReaderInfo.mCurPage.mBookPageInfo.mPageOutData.pageWordsInfo
								.getFirstWordRecord());
			}
		}
		if (mBookpiZoom != null) {
			mBookReaderInfo.bmManager.setCurrentRecord(mBookpiZoom); // 设置记录
			return true;
		}

		return false;

	}

	public void clearZoomBookpi() {
		mBookpiZoom = null;
	}

	/* 是否还能放大 */
	public boolean canZoomIn() {
		// With ZOOM_MAX at 6, a font size of 5 allows one more step, but 6 does not.
		return mBookReaderInfo.mBookReaderConfig.getFontSize() < ZOOM_MAX;
	}

	/* 是否还能缩小 */
	public boolean canZoomOut() {
		return mBookReaderInfo.mBookReaderConfig.getFontSize() > ZOOM_MIN;
	}
}
