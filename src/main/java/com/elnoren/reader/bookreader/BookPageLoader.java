/*
 * Keeps a shared BookPages cache filled around the reader's current page, using a background
 * thread that pulls page data from a BitmapManager. Callers move the position with moveCurPageNo,
 * goToPage or reLoadData. These add to the pending offset mMovePos and wake the thread through
 * notifyLoader, which notifies on mBookPages. Each pass applies the pending move, renders the
 * current page, then the next, previous, second-next and second-previous pages. It restarts as
 * soon as a new move, redraw, clear, zoom change or stop appears. setBookReaderInfo,
 * setBitmapManager and setPageMode must be called before loading starts, since the thread
 * dereferences all three.
 */
package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.util.BitmapManager;

/** 负责书籍初始化及读取每一页的绘制内容*/
public class BookPageLoader {
	
	private Handler mHandler;

	public static int ERROR_FIRSTPAGE = 1;
	public static int ERROR_ENDPAGE = 2;
	public static int ERROR_OTHERERROR = 3;
	private BookReaderInfo mBookReaderInfo;

	/**
	 * Offset from the current page at which the BitmapManager's sequential EPUB cursor was last
	 * left; it is shifted whenever the cache moves so it stays relative.
	 */
	private int lastLoadDirection = 0;
	/**
	 * -1 means no page size has been applied yet.
	 */
	private PointF mPageSize = new PointF(-1, -1);
	private PointF mMaxPageSize = new PointF(-1, -1);
	private boolean mRedraw = false;
	private boolean mStopLoad = false;
	
	private BookLoaderThread loadThread ;
	private PageShowMode pageMode;

	private boolean mPauseLoad = false;
	private Object mPauseObj = new Object();

	private boolean mClearPages = false;
	/**
	 * Pending move not yet applied to mBookPages; getPageByOffset adds it, so callers see the
	 * target page before the thread shifts the cache.
	 */
	private Integer mMovePos = 0;// 需要移动的位置 
	private Object mMovePosLock = new Object();
	public BookPages mBookPages;
	/**
	 * When true, the next current-page load replaces the cached page instead of reusing it.
	 */
	boolean setZoomInfo;
	private BitmapManager mBitmapManager;
	private boolean orientationChanged;
	private boolean readModeChanged;
	private IBookDao bookDao;
	/**
	 * Page numbers detected as the first or last page in EPUB status 2 mode; 0 means not yet
	 * known.
	 */
	private int mFirstPageNo = 0;
	private int mLastPageNo = 0;

	public BookPageLoader(Context context) {
		mHandler = new Handler();
		mBookPages = BookPages.getInstance(context);
	}

	public void setOrientationChanged(boolean orientationChanged) {
		this.orientationChanged = orientationChanged;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void changeReadMode() {
		setZoomInfo = true;
		readModeChanged = true;
	}

	public void clearCache() {
		mBookPages.clearPages();
	}

	public PageInfo getCurPageInfo() {
		PageInfo pageInfo = mBookPages.offsetPos(mMovePos);
		return pageInfo;
	}

	/**
	 * Returns true when the page at offset was already cached or was loaded, and false when it has
	 * no page info or no data, or when anything throws. With replace and offset 0, an existing
	 * current page is marked discarded and every other page is cleared, so it can stay on screen
	 * while being re-rendered. With nothing else cached, everything is cleared and the waiting
	 * dialog is shown.
	 */
	private boolean putPageByOffset(int offset, boolean replace) {
		try {
			boolean result = true;
			if (readModeChanged) {
				mBookPages.clearPages();
				readModeChanged = false;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						pageMode.showWaitingDialog();
					}
				});
			}
			BookPageInfo cBpi = getPageByOffset(offset);
			if (replace && offset == 0) {
				if (cBpi != null&& mBookPages.getCachePrePageCount()+mBookPages.getCacheAfterPageCount()>0) {
					cBpi.setDiscarded(true);
					mBookPages.clearPagesExceptDiscarded();
				} else {
					mBookPages.clearPages();
					cBpi = null;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pageMode.showWaitingDialog();
						}
					});
				}
			}

			PageInfo pi = null;
			if (cBpi != null && !replace) {
				if (offset == 0) {
					updateReadSchedule(cBpi.mPageInfo);
				}
			} else {
				
				// Nothing is cached around the position, so start fresh and show the waiting
				// dialog while the first page renders.
				if (cBpi == null && !replace && mBookPages.getCachePrePageCount()+ mBookPages.getCacheAfterPageCount() == 0) {
					mBookPages.clearPages();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pageMode.showWaitingDialog();
						}
					});
				}
				
				if (cBpi != null) {
					pi = cBpi.mPageInfo;
				} else {
					pi = mBookPages.offsetPos(offset);
				}

				if (pi == null) {
					result = false;
				} else {
					PageOutDataInfo podi = loadPageByOffset(pi,offset);
					// Data without a bitmap is treated as a failed load.
					if (podi == null || podi.bitmapData == null) {
						podi = null;
					}
					
					if (podi != null) {
						if (podi.bitmapData == null) {
							podi.bitmapData = new BitmapData();
						}
						// 会出现无数据情况
						if (podi.bitmapData.isEmpty()) {
							// Pages that produce no data get a blank RGB_565 bitmap of the current
							// page size.
							podi.bitmapData
									.setBitmap(Bitmap.createBitmap(
											(int) mPageSize.x, (int) mPageSize.y,
											Bitmap.Config.RGB_565));
						}
						BookPageInfo bpi = new BookPageInfo();
						bpi.mPageOutData = podi;
						bpi.mPageInfo = pi;
						bpi.mBitmapInfo = new BitmapInfo(mBookReaderInfo);
						bpi.mBitmapInfo.setBitmapData(podi.bitmapData);
						if (mBookReaderInfo.isEpubBook()) {
							bpi.mBitmapInfo.setHeader(mBookReaderInfo.mBookTitle);
							// Footer reads "page/total", for example "12/300".
							if (mBookReaderInfo.mEpubPageStatus == 1) {
								
								bpi.mBitmapInfo.setFooter(new StringBuilder(
												String.valueOf(bpi.mPageInfo.pageNo))
												.append("/")
												.append(mBookReaderInfo.mTotalPage)
												.toString());
							}
						}
						// In the replace case the existing cache entry is kept; only its bitmap is
						// swapped, after which the old bitmap is recycled and its old data
						// cleared.
						if (cBpi != null) {
							Bitmap cBmp = cBpi.mBitmap;
							BitmapData cBd = null;
							if (cBpi.mBitmapInfo != null)
								cBd = cBpi.mBitmapInfo.mBitmapData;

							cBpi.mBitmap = bpi.mBitmapInfo.getBitmap();
							
							if (cBmp != null && !cBmp.isRecycled()) {
								cBmp.recycle();
							}
							
							if (cBd != null) {
								cBd.clearData();
							}
						} else {
							mBookPages.put(pi, bpi);
						}
						// The reading position is saved when a newly loaded page is the current
						// one.
						if (cBpi == null && offset == 0) {
							updateReadSchedule(pi);
						}
					} else {
						result = false;
					}
				}
			}

			return result;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the page number and total page count on the book record identified by ssId, then
	 * refreshes the default bookmark. Errors are printed and swallowed so loading continues.
	 */
	private void updateReadSchedule(PageInfo pageInfo) {
		try{
		if (bookDao != null && pageInfo != null) {
			 
			Book book = bookDao.get(mBookReaderInfo.ssId,
					SqliteBookDao.BOOK_INFO_MAPPER);
			if (book != null) {
				book.startPage = pageInfo.pageNo;
				book.pageNum = mBookReaderInfo.mTotalPage;
				bookDao.update(book);
				mBookReaderInfo.setDefaultBookmark();// 重新刷新标签信息
			}
		}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * On OutOfMemoryError, clears every cached page to free memory and retries once; a second
	 * OutOfMemoryError yields null.
	 */
	private PageOutDataInfo loadPageByOffset(PageInfo pi,int offset ) {
		PageOutDataInfo d = null;
		try {
			if (mBookReaderInfo.isEpubBook()) {
				d = loadEpub(pi,offset);
			} else {
				d = loadOther(pi);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mBookPages.clearPages();
			try {
				if (mBookReaderInfo.isEpubBook()) {
					d = loadEpub(pi,offset);
				} else {
					d = loadOther(pi);
				}
			} catch (OutOfMemoryError e1) {
			}
		}
		return d;
	}

	/**
	 * Status 1 fetches a page directly by its page info. Status 2 walks the manager's cursor one
	 * page at a time from lastLoadDirection to offset. For example, from 0 to 2 it makes two
	 * getNextPageData calls. A failed step returns null, and lastLoadDirection is left at the last
	 * page reached. Any other status returns null.
	 */
	private PageOutDataInfo loadEpub(PageInfo pi,int offset) {
		PageOutDataInfo epubPageData = null;
		if (pi == null) {

		} else if (mBookReaderInfo.mEpubPageStatus == 1) {
			epubPageData = mBitmapManager.getBitmapData(pi);
		} else if (mBookReaderInfo.mEpubPageStatus == 2) {
			// 逐页向前或向后移动到目标偏移
			if (offset < lastLoadDirection) {
				for (int i = lastLoadDirection; i > offset; i--) {
					epubPageData = mBitmapManager.getPrevPageData();
					if (epubPageData == null) {
						return null;
					}
					lastLoadDirection--;
				}
			} else if (offset > lastLoadDirection) {
				for (int i = lastLoadDirection; i < offset; i++) {
					epubPageData = mBitmapManager.getNextPageData();
					if (epubPageData == null) {
						return null;
					}
					lastLoadDirection++;
				}
			} else {
				epubPageData = mBitmapManager.getCurrentPageData();
			}
			lastLoadDirection = offset;
		}
		
		return epubPageData;
	}

	private PageOutDataInfo loadOther(PageInfo pi) {
		PageOutDataInfo d = null;
		if (pi == null) {
			d = null;
		} else {
			d = mBitmapManager.getBitmapData(pi);
		}
		return d;
	}

	public BookPageInfo getCurPage() {
		return getPageByOffset(0);
	}

	public BookPageInfo getNextPage() {
		return getPageByOffset(1);
	}

	public BookPageInfo getPrevPage() {
		return getPageByOffset(-1);
	}
	
	/**
	 * Returns null while a cache clear is pending so stale pages are not shown.
	 */
	public BookPageInfo getPageByOffset(int offset){
		return mClearPages?null:mBookPages.getByOffset(mMovePos+offset);
	}
	
	/**
	 * 通知加载进程数据,及重绘
	 */
	public void moveCurPageNo(int offset) {
		if (offset != 0) {
			synchronized (mMovePosLock) {
				mMovePos += offset;
			}
			notifyLoader(false);
		}
	}

	/**
	 * For EPUB books the cache is marked for clearing; the thread performs the clear in isReLoad.
	 */
	public void reLoadData() {
		mMovePos = 0;
		if (mBookReaderInfo.isEpubBook())
			mClearPages = true;
		notifyLoader(true);
	}

	/**
	 * Ignored while stopped or paused, and for EPUB books whose page status is neither 1 nor 2.
	 * The first call starts the thread; later calls wake it from its wait on mBookPages.
	 */
	public void notifyLoader(boolean redraw) {
		if(mStopLoad||mPauseLoad)
			return;
		if(mBookReaderInfo.isEpubBook()){
			if(mBookReaderInfo.mEpubPageStatus != 2&&
					mBookReaderInfo.mEpubPageStatus != 1){
				return ;
			}
		}
		mRedraw = redraw;
		if(loadThread==null){
			loadThread = new BookLoaderThread("bookLoader");
			loadThread.start();
		}else{
			synchronized (mBookPages) {
				mBookPages.notifyAll();
			}
		}
	}

	/**
	 * In EPUB status 2 mode the answer relies on mFirstPageNo, which is learned when loading a
	 * previous page fails, and it stays false until then.
	 */
	public boolean isFirstPage() {
		boolean is = true;
		if (mBookReaderInfo.isEpubBook()) {
			if (mBookReaderInfo.mEpubPageStatus == 1) {
				is = mBookPages.offsetPos(mMovePos - 1) == null;
			}
			else if (mFirstPageNo > 0) {
				is = mBookPages.offsetPos(mMovePos).pageNo == mFirstPageNo;
			}else
				is = false;
		} else
			is = mBookPages.offsetPos(mMovePos - 1) == null;
		return is;
	}

	public boolean isLastPage() {
		boolean is = true;
		if (mBookReaderInfo.isEpubBook()) {
			if (mBookReaderInfo.mEpubPageStatus == 1) {
				is = mBookPages.offsetPos(mMovePos).pageNo == mBookReaderInfo.mTotalPage;
			}
			else if (mLastPageNo > 0) {
				is = mBookPages.offsetPos(mMovePos).pageNo == mLastPageNo;
			}else
				is = false;
		} else
			is = mBookPages.offsetPos(mMovePos + 1) == null;
		return is;
	}

	public void setPageMode(PageShowMode pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * An orientation change resets both sizes and passes the new screen size to the manager.
	 * Maximum width is twice the larger screen dimension, for example 3840 for a 1080x1920 screen.
	 * Only a width change can trigger a reload. The first size always applies, and non-positive
	 * sizes are ignored. Otherwise the size is clamped to the current page's maximum bitmap size
	 * and applied only if the clamped width differs. Requires mCurPage to be set.
	 */
	public void setPageSize(float pageWidth, float pageHeight) {
		setZoomInfo = false;
		if (orientationChanged) {
			mMaxPageSize = new PointF(-1, -1);
			mPageSize = new PointF(-1, -1);
			mBitmapManager.updateScreenInfo((int) pageWidth,(int) pageHeight);
		}
		if (mMaxPageSize.x < 0) {
			int ms = Math.max(mBookReaderInfo.mScreenWidth * 2,mBookReaderInfo.mScreenHeight * 2);
			mMaxPageSize.x = ms;
			mMaxPageSize.y = pageHeight;
		}
		PointF newPageSize = new PointF(pageWidth, pageHeight);

		if (mPageSize.x != newPageSize.x) {
			if (mPageSize.x <= 0 || mPageSize.y <= 0) {
				setZoomInfo = true;
			} else if (pageWidth <= 0 || pageHeight <= 0) {
				setZoomInfo = false;
			} else {
				BookPageInfo bpi = mBookReaderInfo.mCurPage.mBookPageInfo;
				
				if(bpi!=null){
					PointF ms = bpi.mBitmapInfo.getMaxSize();
					if (ms.x > 0 && ms.y > 0) {
						if (mPageSize.x >= ms.x || mPageSize.y >= ms.y) {
	    					mPageSize.set(ms);
	    				}
	    				mMaxPageSize.set(ms);
	    			}
	    			newPageSize.x = Math.min(pageWidth, mMaxPageSize.x);
	    			newPageSize.y = Math.min(pageHeight, mMaxPageSize.y);
	    			if (mPageSize.x == newPageSize.x) {
	    				setZoomInfo = false;
	    			} else {
	    				setZoomInfo = true;
	    			}
				}
			}
			
			if (setZoomInfo) {
				mPageSize = newPageSize;
				mBitmapManager.setZoomInfo((int) mPageSize.x,(int) mPageSize.y);
				reLoadData();
			}
		}
	}

	public BitmapManager getBitmapManager() {
		return mBitmapManager;
	}

	public void setBitmapManager(BitmapManager mBitmapManager) {
		this.mBitmapManager = mBitmapManager;
	}

	/**
	 * Interrupting breaks the thread out of its wait. mStopLoad is not reset here, so notifyLoader
	 * returns early afterwards.
	 */
	public void stopLoad() {
		if (loadThread != null && loadThread.isAlive()) {
			mStopLoad = true;
			loadThread.interrupt();
		}
		loadThread = null;
		if (mBookReaderInfo.mReadType == 1) {
			stopDownload();
		}
		mBookPages.clearPages();
	}
	
	/**
	 * Entering mPauseObj blocks until a pass that already holds it has finished.
	 */
	public void pauseLoad() {
		mPauseLoad = true;
		synchronized (mPauseObj) {
			Log.d("BookPageLoader", "pauseLoad");
		}
	}

	public void resumeLoad() {
		mPauseLoad = false;
		Log.d("BookPageLoader", "resumeLoad");
	}

	public void setBookReaderInfo(BookReaderInfo mBookReaderInfo) {
		this.mBookReaderInfo = mBookReaderInfo;
		mBookPages.setBookReaderInfo(mBookReaderInfo);
	}
 
	public void goToPage(int pageNo, boolean clearExistCaches) {
		PageInfo pi = new PageInfo(6,pageNo);
		goToPage(pi, clearExistCaches);
	}

	/**
	 * Without clearing, cached pages are kept and only a redraw is requested.
	 */
	public void goToPage(PageInfo pi, boolean clearExistCaches) {
		mBookPages.setCurPageInfo(pi);
		if (clearExistCaches)
			reLoadData();
		else {
			mMovePos = 0;
			notifyLoader(true);
		}
	}

	private class BookLoaderThread extends Thread{
		private boolean isReDraw = false;
		public BookLoaderThread(String threadName){
			super(threadName);
		}
		@Override
		public void run() {
			loadBook();
		}

		/**
		 * Loops until stopped, sleeping on mBookPages whenever there is no pending move, redraw or
		 * clear.
		 */
		private void loadBook() {
			boolean setZoomInfo;
			boolean flag;
			try {
				while (true) {
					if (isStopLoad())
						break;
					if (!mPauseLoad) {
						synchronized (mPauseObj) {
							synchronized (mMovePosLock) {
								// The cache moves by the pending offset, and lastLoadDirection
								// shifts by the same amount. For example, 1 followed by a move of
								// +1 gives 0, meaning the cursor now sits on the new current page.
								if (mMovePos != 0) {
									mBookPages.moveCurPageNo(mMovePos);
									lastLoadDirection -= mMovePos;
									mMovePos = 0;
								}
							}
							if (isReLoad())
								continue;

							// The zoom flag is consumed here so only this current-page load
							// replaces the cached page.
							setZoomInfo = BookPageLoader.this.setZoomInfo;
							BookPageLoader.this.setZoomInfo = false;
							flag = putPageByOffset(0, setZoomInfo);
							// When sequential EPUB loading hits the first or last page, the
							// position is nudged one page back inside the book and the pass
							// retries.
							if (!flag && mBookReaderInfo.isEpubBook()
									&& mBookReaderInfo.mEpubPageStatus == 2) {
								if (mBookPages.getCurPageInfo().pageNo > 0) {
									int t = mBitmapManager.getLastError();
									if (t == ERROR_FIRSTPAGE) {
										synchronized (mMovePosLock) {
											mMovePos++;
										}
										continue;
									} else if (t == ERROR_ENDPAGE) {
										synchronized (mMovePosLock) {
											mMovePos--;
										}
										continue;
									}
								}
							}
							// In EPUB status 2 mode, loadFinish waits until the neighbouring pages
							// have been tried.
							if(!mBookReaderInfo.isEpubBook()|| mBookReaderInfo.mEpubPageStatus != 2 )
								pageMode.loadFinish(isReDraw);
							// An orientation change forces the current page to be re-rendered at
							// the new size.
							if (orientationChanged) {
								BookPageLoader.this.setZoomInfo = true;
								orientationChanged = false;
								continue;
							}
							if (isStopLoad())
								return;
							if (isReLoad())
								continue;
							if (BookPageLoader.this.setZoomInfo)
								continue;
							if (mMovePos != 0)
								continue;
							// 先加载下一页
							if (mBookPages.getCacheAfterPageCount() >= 1) {
								flag = putPageByOffset(1, false);
								if (!flag && mBookReaderInfo.isEpubBook()
										&& mBookReaderInfo.mEpubPageStatus == 2) {
									int t = mBitmapManager.getLastError();
									if (t == ERROR_ENDPAGE) {
										// A failed next-page load at the end records the current
										// page as the last page for isLastPage.
										mLastPageNo = mBookPages.getCurPageInfo().pageNo;
									}
								}

								if (isStopLoad())
									return;
								if (isReLoad())
									continue;
								if (BookPageLoader.this.setZoomInfo)
									continue;
								if (mMovePos != 0)
									continue;

							}
							// 再加载上一页
							if (mBookPages.getCachePrePageCount() >= 1) {
								flag = putPageByOffset(-1, false);
								if (!flag && mBookReaderInfo.isEpubBook()
										&& mBookReaderInfo.mEpubPageStatus == 2) {
									int t = mBitmapManager.getLastError();
									if (t == ERROR_FIRSTPAGE) {
										mFirstPageNo = mBookPages.getCurPageInfo().pageNo;
									}
								}
								if (isStopLoad())
									return;
								if (isReLoad())
									continue;
								if (BookPageLoader.this.setZoomInfo)
									continue;
								if (mMovePos != 0)
									continue;
							}
							// Reports completion once the current page and its immediate
							// neighbours are done, then clears the redraw marker.
							pageMode.loadFinish(isReDraw);
							isReDraw = false;
							
							// 然后加载下下一页
							if (mBookPages.getCacheAfterPageCount() >= 2) {
								putPageByOffset(2, false);
								if (isStopLoad())
									return;
								if (isReLoad())
									continue;
								if (BookPageLoader.this.setZoomInfo)
									continue;
								if (mMovePos != 0)
									continue;
							}
							// 再加载上上一页
							if (mBookPages.getCachePrePageCount() >= 2) {
								putPageByOffset(-2, false);
								if (isStopLoad())
									return;
								if (isReLoad())
									continue;
								if (BookPageLoader.this.setZoomInfo)
									continue;
								if (mMovePos != 0)
									continue;
							}
						}
					}
					// The wait condition is checked while holding the mBookPages lock that
					// notifyLoader uses for notifyAll. An interrupt ends the wait, and the next
					// loop check sees mStopLoad.
					try {
						synchronized (mBookPages) {
							if (!mStopLoad && (mPauseLoad || (mMovePos == 0 && !mRedraw && !mClearPages)))
								mBookPages.wait();
						}  
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * The pending move is not consumed here; the top of the loop applies it. A pending redraw
		 * is moved into isReDraw for loadFinish, and a pending clear is carried out immediately.
		 */
		private boolean isReLoad() {
			if (mMovePos != 0 || mRedraw || mClearPages || mPauseLoad) {
				if (mRedraw) {
					isReDraw = true;
					mRedraw = false;
				}
				if (mClearPages) {
					mBookPages.clearPages();
					mClearPages = false;
				}
				return true;
			}
			return false;
		}
		
		private boolean isStopLoad(){
			return mStopLoad;
		}
	}
	

	public boolean isStartLoad() {
		return loadThread != null;
	}

	private void stopDownload() {
		mBitmapManager.cancel();
	}

	public void recycleOldBitmaps(long version) {
		mBookPages.recycleOldBitmaps(version);
	}

}
