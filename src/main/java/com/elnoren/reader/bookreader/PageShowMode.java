/*
 * Base for page display modes. It holds the current, previous and next BookPageInfo from a
 * BookPageLoader, plus the screen size, a Scroller and a GestureDetector that feeds touches back
 * into this object. setBookView must run before any touch or scroll handling, because it creates
 * the scroller and detector and requires the view's Context to be a ReaderListener. computeScroll
 * drives animations through computeScrollOper; when the scroller stops, it calls pageAnimationOver
 * and checkPageChanged, which moves the loader by mPageDirection and resets it. Page bitmaps are
 * built inline or on new threads and are tagged with mBitmapVersion.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.elnoren.core.Res;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.view.BookView;

public abstract class PageShowMode implements GestureDetector.OnGestureListener {
	public final String TAG = getClass().getSimpleName();
	protected BookReaderInfo mBookReaderInfo;
	protected BookPageLoader mBookPageLoader;
	protected BookPageInfo mCurBookPageInfo = null;
	protected BookPageInfo mPrevBookPageInfo = null;
	protected BookPageInfo mNextBookPageInfo = null;

	/**
	 * 是否正在载入页面
	 */
	public boolean isLoading = false;
	/**
	 * 页面宽度
	 */
	protected int mScreenWidth;
	/**
	 * 页面高度
	 */
	protected int mScreenHeight;
	/**
	 * 翻页方向：-1 上一页，1 下一页，0 无
	 */
	protected int mPageDirection = 0;
	/**
	 * 动画、滚动器
	 */
	protected Scroller mScroller;
	/**
	 * 动画过程中的翻页标志
	 */
	protected boolean mInPageAnimation;
	protected Handler mHandler = new Handler();
	protected boolean mIsFirstPage = false;
	protected boolean mIsLastPage = false;
	/**
	 * 阴影面的前面默认颜色
	 */
	protected int mBgColor = Color.GRAY;
	protected int mBlankPageColor = 0xFFFFFFFF;
	/**
	 * 画面最大长度
	 */
	protected float mMaxLength;
	protected float backFaceAlpha;
	protected float mMargin = 30;
	protected BookView mBookView;
	protected ReaderListener mActionListener;
	protected Context mContext;
	private GestureDetector mDetector;
	protected boolean mCanScale = false;
	protected NoteListener mNoteListener;
	/**
	 * Timestamp renewed by reloadBookPageInfos and copied onto each page passed to
	 * loadBookPageBitmap.
	 */
	protected long mBitmapVersion;

	protected PageShowMode() {

	}

	public abstract void computeScrollOper();

	/**
	 * Every non-null page receives the current version, but a bitmap is built only where none
	 * exists yet. In threaded mode, each page gets its own new thread.
	 */
	protected BookPageInfo loadBookPageBitmap(BookPageInfo bpi,
			final boolean createBitmapInThread) {
		if (bpi != null) {
			bpi.bitmapVersion = mBitmapVersion;
			if (bpi.mBitmap == null) {
				if (createBitmapInThread) {
					new Thread(new LoadBitmapRunnable(bpi)).start();
				} else {
					bpi.initBitmap();
				}
			}
		}
		return bpi;
	}

	protected boolean mEndAnimationFlag = false;

	/**
	 * Stopping a running animation completes it as if it had ended: the last scroll step, the
	 * end-of-animation step, then the page change. mEndAnimationFlag makes the following
	 * onSingleTapUp be swallowed rather than treated as a tap.
	 */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			this.computeScrollOper();
			this.pageAnimationOver();
			this.checkPageChanged();
			mEndAnimationFlag = true;
		} else {
			mEndAnimationFlag = false;
		}
	}

	/**
	 * 计算翻页方向
	 */
	protected void calPageDirection(MotionEvent e) {
		// Horizontal thirds take priority, and the middle column falls back to vertical thirds.
		// The exact centre leaves the direction unchanged.
		if (e.getX() < mScreenWidth / 3) {
			mPageDirection = -1;
		} else if (e.getX() > mScreenWidth * 2 / 3) {
			mPageDirection = 1;
		} else if (e.getY() < mScreenHeight / 3) {
			mPageDirection = -1;
		} else if (e.getY() > mScreenHeight * 2 / 3) {
			mPageDirection = 1;
		}
	}

	/**
	 * 具有绘图前提条件
	 */
	public boolean canDrawView() {
		// Drawing needs the current page, plus whichever neighbour the turn in progress needs. The
		// first and last flags are refreshed only when no turn is in progress.
		if (mCurBookPageInfo == null || (mPageDirection == 1 && mNextBookPageInfo == null) || (mPageDirection == -1
				&& mPrevBookPageInfo == null)) {
			return false;
		}
		if (mPageDirection == 0) {
			mIsFirstPage = mBookPageLoader.isFirstPage();
			mIsLastPage = mBookPageLoader.isLastPage();
		}
		return true;
	}

	public void computeScroll() {
		// While the scroller runs, this keeps stepping and redrawing. The first call after it
		// stops, with mInPageAnimation still true, finalises the turn once.
		if (mScroller.computeScrollOffset()) {
			mInPageAnimation = true;
			this.computeScrollOper();
			mBookView.postInvalidate();
		} else if (mInPageAnimation) {
			this.pageAnimationOver();
			this.checkPageChanged();
		}
	}

	public void dismissWaitingDialog() {
		isLoading = false;
		mActionListener.onLoadStatusChanged();
	}

	public boolean doTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mEndAnimationFlag) {
			mEndAnimationFlag = false;
			return true;
		}
		return mActionListener.onSingleTapUp(e);
	}

	public void draw(Canvas canvas) {
		// If pages are not ready, the waiting state is shown and a missing current page triggers a
		// reload. onDrawView still runs, so subclasses must cope with null pages.
		if (!canDrawView())
			this.showWaitingDialog();
		if (mCurBookPageInfo == null)
			this.reloadBookPageInfos();
		this.onDrawView(canvas);
	}

	protected abstract void onDrawView(Canvas canvas);

	public void layout(boolean changed, int l, int t, int r, int b) {
		if (!canDrawView())
			this.showWaitingDialog();
		if (mCurBookPageInfo == null)
			this.reloadBookPageInfos();
	}

	public void loadFinish(final boolean redraw) {
		Log.d("PageMode", "loadFinish-mPageDirection:" + mPageDirection
				+ ",isLoading:" + isLoading);
		// Reloads only while waiting or when asked to redraw. The invalidate is posted to the
		// handler and is skipped if the Activity is finishing.
		if (isLoading || redraw) {
			this.reloadBookPageInfos(false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!((mContext instanceof Activity) && ((android.app.Activity) mContext)
							.isFinishing())) {
						if (mCurBookPageInfo != null)
							mBookView.postInvalidate();
					}
				}
			});
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// A new touch stops any animation and resets mTurnPageStatus, so the first-page or
		// last-page hint can show again.
		this.abortAnimation();
		mIsFirstPage = mBookPageLoader.isFirstPage();
		mIsLastPage = mBookPageLoader.isLastPage();
		mTurnPageStatus = 0;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	protected void checkPageChanged() {
		// Moves one page per call, and the first and last flags are re-read after each move.
		if (mPageDirection == 1 || mPageDirection == -1) {
			mBookPageLoader.moveCurPageNo(mPageDirection);
			mIsFirstPage = mBookPageLoader.isFirstPage();
			mIsLastPage = mBookPageLoader.isLastPage();// 跨多页的跳转，一次只跳一页准确判断
			PageInfo pi = mBookPageLoader.getCurPageInfo();
			mActionListener.onPageChanged(pi);
		}
		mPageDirection = 0;
	}

	protected void pageAnimationOver() {
		mInPageAnimation = false;
		System.gc();
	}

	public void reloadBookPageInfos() {
		reloadBookPageInfos(true);
	}

	public void reloadBookPageInfos(boolean isRunInMainThread) {
		// A new version tags the pages fetched now. If the current page exists, the waiting state
		// is cleared through the handler; otherwise the loader is told to load.
		mBitmapVersion = System.currentTimeMillis();
		mCurBookPageInfo = mBookPageLoader.getCurPage();
		mPrevBookPageInfo = mBookPageLoader.getPrevPage();
		mNextBookPageInfo = mBookPageLoader.getNextPage();
		if (mCurBookPageInfo != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissWaitingDialog();
					mActionListener.loadingPageSuccess(mCurBookPageInfo);
				}
			});
		} else {
			mBookPageLoader.notifyLoader(true);
		}
	}

	public void setBookPageLoader(BookPageLoader bookPageLoader) {
		mBookPageLoader = bookPageLoader;
		mBookPageLoader.setPageMode(this);
	}

	public void setBookView(BookView mBookView) {
		this.mBookView = mBookView;
		mContext = mBookView.getContext();
		// The view's Context must implement ReaderListener, or this cast throws
		// ClassCastException.
		mActionListener = (ReaderListener) mContext;
		mBookReaderInfo = mActionListener.getBookReaderInfo();
		mScroller = new Scroller(mContext);
		mDetector = new GestureDetector(mContext, this);
		mDetector.setIsLongpressEnabled(true);
	}

	public void setCanScale(boolean mCanScale) {
		this.mCanScale = mCanScale;
	}

	public void setMargin(float mMargin) {
		this.mMargin = mMargin;
	}

	public void setScreen(int w, int h) {
		mScreenWidth = w;
		mScreenHeight = h;
		// mMaxLength is the screen diagonal; for example, 1080x1920 gives about 2203.
		mMaxLength = (float) Math.hypot(mScreenWidth, mScreenHeight);
	}

	public void setNoteListener(NoteListener listener) {
		mNoteListener = listener;
	}

	public void showWaitingDialog() {
		if (!isLoading) {
			isLoading = true;
			mActionListener.onLoadStatusChanged();
		}
	}

	/**
	 * 0 means no hint, -1 means the first-page hint was shown and 1 means the last-page hint was
	 * shown. This stops a hint from repeating until onDown resets the value.
	 */
	protected int mTurnPageStatus = 0;

	protected void tipFirstPage() {
		if (mTurnPageStatus != -1) {
			mActionListener
					.showHintMessage(mContext.getString(Res.getStringId(mContext, "already_first_page")));
			mTurnPageStatus = -1;
		}
	}

	protected void tipLastPage() {
		if (mTurnPageStatus != 1) {
			mActionListener
					.showHintMessage(mContext.getString(Res.getStringId(mContext, "already_last_page")));
			mTurnPageStatus = 1;
		}
	}

	public void setPageBackFaceAlpha(float alpha) {
		backFaceAlpha = alpha;
	}

	public void setBlankPageColor(int blankPageColor) {
		mBlankPageColor = blankPageColor;
	}

	public void setBgColor(int bgColor) {
		mBgColor = bgColor;
	}

	public void resetPagePos(){
		
	}
	
	public void orientationChanged(){
		
	}

	/**
	 * Builds a bitmap off the calling thread. An OutOfMemoryError is caught, so the view is still
	 * invalidated, and the reference is dropped afterwards.
	 */
	private class LoadBitmapRunnable implements Runnable {
		BookPageInfo bpi;

		LoadBitmapRunnable(BookPageInfo bpi) {
			this.bpi = bpi;
		}

		@Override
		public void run() {
			try {
				bpi.initBitmap();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mBookView.postInvalidate();
			bpi = null;
		}
	}

}
