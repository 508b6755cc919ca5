/*
 * Provides the zoomable page view that subclasses build on. It keeps the current page's on-screen
 * rectangle in mCurRect and a zoom ratio clamped between 1 and 2, and moves that rectangle on
 * scroll, fling, pinch and scroller steps. Each draw fills the background and re-measures the
 * current and previous pages, using their bitmaps or, when a bitmap is gone, their decoded bounds.
 * Subclasses then call drawBookPageInfo to paint them. Measuring writes mBitmapWidth and
 * mBitmapHeight as a side effect, and drawing reuses them. setBookView must run before touch
 * events arrive, because it creates the scale detector.
 */
package com.elnoren.reader.bookreader;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.elnoren.reader.view.BookView;

/**
 * Title: 支持手势缩放的翻页视图<br>
 * <p/>
 * Description: 可以放大缩小的页面展示<br>
 */
public abstract class SlidePage extends PageShowMode implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Rebuilt on every drawBookPageInfo call; it holds the scale-then-translate used to paint one
     * page bitmap.
     */
    Matrix matrix;

    /**
     * Bounds for mScaleRatio in onScale; at 1 a page fits the screen as calBitmapScale computes
     * it.
     */
    protected static final float MIN_SCALE_RATIO = 1f;
    protected static final float MAX_SCALE_RATIO = 2f;

    /**
     * 页面点击 - 左侧
     */
    protected final static int CLICK_PAGE_LEFT = -1;
    /**
     * 页面点击 - 中间
     */
    protected final static int CLICK_PAGE_MIDDLE = 0;
    /**
     * 页面点击 - 右边
     */
    protected final static int CLICK_PAGE_RIGHT = 1;
    /**
     * 页面点击 - 顶部
     */
    protected final static int CLICK_PAGE_TOP = -2;
    /**
     * 页面点击 - 底部
     */
    protected final static int CLICK_PAGE_BOTTOM = 2;


    /**
     * Added to the scroller position only while a page animation runs, so the rectangle keeps its
     * place after being shifted onto a neighbouring page mid-animation; cleared in
     * pageAnimationOver.
     */
    protected PointF mCurRectOffset = new PointF(0, 0);

    /**
     * Screen-space rectangle of the current page: its origin is the scroll position, and
     * reloadPageSize sets its size to at least the screen size.
     */
    protected RectF mCurRect = new RectF(0, 0, 100, 100);
    protected RectF mPrevRect = new RectF(0, 0, 100, 100);

    protected float mScaleRatio = 1.0f;
    protected boolean mScaling = false;
    protected boolean mLongPress = false;
    /**
     * Scaled size of the last page measured or drawn, starting at screen size from setScreen. A
     * page with neither a bitmap nor decoded bounds keeps the previous value, so it takes the last
     * known size.
     */
    protected float mBitmapWidth = -1;
    protected float mBitmapHeight = -1;
    protected Paint mBlankPagePaint;
    /**
     * Set when a page animation ends, so a subclass can run a one-time adjustment on its next
     * range check.
     */
    protected boolean mPageChanged = true;

    private ScaleGestureDetector mScaleGestureDetector;

    protected SlidePage() {
        mCanScale = true;
        mBlankPagePaint = new Paint();
        mBlankPagePaint.setStyle(Paint.Style.FILL);
        this.mHandler = new Handler();
    }

    protected void checkPageRange() {
        reloadPageSize();
    }

    @Override
    public void computeScrollOper() {
        // During a page animation the scroller still runs in the old page's coordinates, so the
        // offset stored when the page switched is added back.
        if (mInPageAnimation)
            mCurRect.offsetTo(mScroller.getCurrX() + mCurRectOffset.x,
                    mScroller.getCurrY() + mCurRectOffset.y);
        else
            mCurRect.offsetTo(mScroller.getCurrX(), mScroller.getCurrY());
    }

    @Override
    public boolean doTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Every event reaches the scale detector first, so pinch state stays in step even when the
        // base class then consumes the event.
        if (mCanScale)
            mScaleGestureDetector.onTouchEvent(event);
        if (!mScaling) {
            handled = super.doTouchEvent(event);
            if (handled)
                return true;

            // After onLongPress, moves and the final up go to the note listener until the up
            // clears the flag; the event is still reported as not handled.
            if (mLongPress && !isLoading) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    mNoteListener.onLongPressMove(event);
                } else if (action == MotionEvent.ACTION_UP) {
                    mNoteListener.onLongPressUp(event);
                    mLongPress = false;
                }
            }
        }
        return false;
    }

    /**
     * 绘制一页位图
     *
     * @param canvas
     * @param bpi
     * @param x
     * @param y
     * @param isCurPage 是否为当前页
     */
     protected void drawBookPageInfo(Canvas canvas, BookPageInfo bpi, float x, float y, boolean isCurPage) {

        try {
            matrix = new Matrix();
            // The scale is computed even without a bitmap; with a null or clean page it is just
            // mScaleRatio.
            float scale = calBitmapScale(bpi);

            if (bpi != null && bpi.mBitmap != null && !bpi.mBitmap.isRecycled() && !bpi.isClean()) {
                mBitmapWidth = bpi.mBitmap.getWidth() * scale;
                mBitmapHeight = bpi.mBitmap.getHeight() * scale;
            }
            // A page smaller than the screen is centred. For example, on a 1080x1920 screen a page
            // scaled to 864x1920 gets x increased by (1080 - 864) / 2 = 108.
            if (mScreenHeight > mBitmapHeight) y += (mScreenHeight - mBitmapHeight) / 2;
            if (mScreenWidth > mBitmapWidth) x += (mScreenWidth - mBitmapWidth) / 2;

            matrix.setScale(scale, scale);
            matrix.postTranslate(x, y);

            // mPageRectF is only recorded for a drawn bitmap; otherwise a blank rectangle of the
            // last known page size fills the slot in the blank-page colour.
            if (bpi != null && bpi.mBitmap != null && !bpi.mBitmap.isRecycled() && !bpi.isClean()) {
                canvas.drawBitmap(bpi.mBitmap, matrix, null);
                bpi.mPageRectF = new RectF(x, y, x + mBitmapWidth, y + mBitmapHeight);
            } else {
                canvas.drawRect(x, y, x + mBitmapWidth, y + mBitmapHeight, mBlankPagePaint);
            }

            // Notes are drawn only for the current page, not for EPUB books, and only once the
            // page rectangle has been recorded.
            if (isCurPage && !isLoading && !mBookReaderInfo.isEpubBook() && (bpi != null && bpi.mPageRectF != null) && !bpi.isClean()) {
                mNoteListener.drawCurPageNote(bpi);
            }

        } catch (Throwable throwable) {
            // A failure while drawing one page is printed and the rest of the frame still draws.
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onDrawView(Canvas canvas) {
        canvas.drawColor(mBgColor);
        // Re-measures the pages on every draw, so mCurRect has an up-to-date size before
        // subclasses position and paint it.
        checkPageRange();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!isLoading && !mScaling) {
            mNoteListener.onLongPress(e);
            mLongPress = true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (!mScaling) {
            // Fling bounds keep the page covering the screen: x stays between screenWidth - width
            // and 0, and y between screenHeight - height and 0. Both minimums are at most 0,
            // because the page size is never below the screen size.
            mScroller.fling((int) mCurRect.left, (int) mCurRect.top, (int) velocityX,
                    (int) velocityY, (int) (mScreenWidth - mCurRect.width()), 0,
                    (int) (mScreenHeight - mCurRect.height()), 0);
            mBookView.postInvalidate();
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d(TAG, "onScale()-mScaleRatio:" + mScaleRatio);
        float temp = mScaleRatio;
        // Scaling is multiplicative and then clamped. For example, a ratio of 1.9 and a factor of
        // 1.2 give 2.28, which is clamped to 2.
        mScaleRatio *= detector.getScaleFactor();
        if (mScaleRatio < MIN_SCALE_RATIO)
            mScaleRatio = MIN_SCALE_RATIO;
        else if (mScaleRatio > MAX_SCALE_RATIO)
            mScaleRatio = MAX_SCALE_RATIO;
        // factor is the change actually applied after clamping, so the offset below matches the
        // real zoom.
        float factor = mScaleRatio / temp;
        // Keeps the point under the pinch focus fixed. For example, with focus x 500, left -100
        // and factor 1.2, the new left is 500 - 600 * 1.2 = -220.
        mCurRect.offsetTo(detector.getFocusX() - (detector.getFocusX() - mCurRect.left) * factor,
                detector.getFocusY() - (detector.getFocusY() - mCurRect.top) * factor);
        mBookView.postInvalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleBegin()");
        if (mCanScale && !isLoading) {
            mScaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleEnd()");
        mScaling = false;
        // Page bitmaps are requested at the zoomed size only when the gesture ends. For example, a
        // 1080x1920 screen at ratio 1.5 asks for 1620x2880.
        mBookPageLoader.setPageSize(mScreenWidth * mScaleRatio, mScreenHeight * mScaleRatio);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Scroll distances are the finger's reverse motion, so they are subtracted to make the
        // page follow the finger.
        mCurRect.offset(-distanceX, -distanceY);
        mBookView.postInvalidate();
        return true;
    }

    /**
     * Resizes mCurRect in place, keeping its position. mPrevRect is set at the origin, because
     * only its size is used when placing the previous page.
     */
    protected void reloadPageSize() {
        PointF size = calPageSize(mCurBookPageInfo);
        mCurRect.right = mCurRect.left + size.x;
        mCurRect.bottom = mCurRect.top + size.y;
        size = calPageSize(mPrevBookPageInfo);
        if (size == null)
            mPrevRect.set(mCurRect);
        else
            mPrevRect.set(0, 0, size.x, size.y);
    }

    private PointF calPageSize(BookPageInfo bpi) {
        PointF size;
        if (bpi == null) {
            size = new PointF(0, 0);
            // With no page, the size falls back to the screen or the last measured bitmap size,
            // whichever is larger.
            size.x = Math.max(mScreenWidth, mBitmapWidth);
            size.y = Math.max(mScreenHeight, mBitmapHeight);
        } else if (bpi.mBitmap == null || bpi.mBitmap.isRecycled()) {
            BitmapFactory.Options bitmapOptions = null;
            if (bpi != null) {
                // When the bitmap is absent or recycled, the page's stored decoding options supply
                // the width and height.
                bitmapOptions = bpi.mPageOutData.bitmapData.mBitmapOptions;
            }
            size = calPageSize(bitmapOptions);
        } else {
            size = new PointF(0, 0);
            float scale = calBitmapScale(bpi);
            mBitmapWidth = bpi.mBitmap.getWidth() * scale;
            mBitmapHeight = bpi.mBitmap.getHeight() * scale;
            size.x = Math.max(mScreenWidth, mBitmapWidth);
            size.y = Math.max(mScreenHeight, mBitmapHeight);
        }
        return size;
    }

    private PointF calPageSize(BitmapFactory.Options bitmapOptions) {
        PointF size = new PointF(0, 0);
        if (bitmapOptions != null) {
            float scale = calBitmapScale(bitmapOptions);
            mBitmapWidth = bitmapOptions.outWidth * scale;
            mBitmapHeight = bitmapOptions.outHeight * scale;
        }
        size.x = Math.max(mScreenWidth, mBitmapWidth);
        size.y = Math.max(mScreenHeight, mBitmapHeight);
        return size;
    }

    private float calBitmapScale(BookPageInfo bpi) {
        float scale;
        if (bpi == null || bpi.isClean()) {
            scale = mScaleRatio;
        } else if (bpi.mBitmap == null || bpi.mBitmap.isRecycled()) {
            BitmapFactory.Options bitmapOptions = null;
            if (bpi != null) {
                bitmapOptions = bpi.mPageOutData.bitmapData.mBitmapOptions;
            }
            scale = calBitmapScale(bitmapOptions);
        } else {
            // Portrait fits the whole page on screen; landscape fits the width only. For example,
            // on 1080x1920 at ratio 1, a 540x1200 bitmap gives min(2, 1.6) = 1.6 in portrait and 2
            // in landscape.
            if (mBookReaderInfo.mBookReaderConfig.isOrientationPortrait())
                scale = Math.min(mScreenWidth * mScaleRatio / bpi.mBitmap.getWidth(),
                        mScreenHeight * mScaleRatio / bpi.mBitmap.getHeight());
            else
                scale = mScreenWidth * mScaleRatio / bpi.mBitmap.getWidth();
        }
        return scale;
    }

    private float calBitmapScale(BitmapFactory.Options bitmapOptions) {
        float scale;
        if (bitmapOptions == null) {
            scale = mScaleRatio;
        } else {
            // Same fit rules as the bitmap overload, applied to the decoded outWidth and
            // outHeight.
            if (mBookReaderInfo.mBookReaderConfig.isOrientationPortrait())
                scale = Math.min(mScreenWidth * mScaleRatio / bitmapOptions.outWidth,
                        mScreenHeight * mScaleRatio / bitmapOptions.outHeight);
            else
                scale = mScreenWidth * mScaleRatio / bitmapOptions.outWidth;
        }
        return scale;
    }

    @Override
    public void setBookView(BookView bookView) {
        super.setBookView(bookView);
        // The detector needs the context that the base setBookView provides, so it is created
        // after that call.
        mScaleGestureDetector = new ScaleGestureDetector(mContext, this);
    }

    @Override
    public void setBlankPageColor(int bgColor) {
        super.setBlankPageColor(bgColor);
        mBlankPagePaint.setColor(bgColor);
    }

    @Override
    public void setScreen(int dspWidth, int dspHeight) {
        super.setScreen(dspWidth, dspHeight);
        // Until a page is measured, pages are treated as exactly screen-sized.
        mBitmapWidth = dspWidth;
        mBitmapHeight = dspHeight;
        mScreenWidth = dspWidth;
        mScreenHeight = dspHeight;
    }

    @Override
    protected void pageAnimationOver() {
        super.pageAnimationOver();
        mCurRectOffset.set(0, 0);
        mPageChanged = true;
    }

    @Override
    public void resetPagePos() {
        super.resetPagePos();
        mCurRect.offsetTo(0, 0);
    }

    @Override
    public void orientationChanged() {
        super.orientationChanged();
        // Zoom is dropped and the page returns to the origin; the loader is then told to produce
        // screen-sized pages for the new orientation.
        mScaleRatio = 1.0f;
        resetPagePos();
        mBookPageLoader.setOrientationChanged(true);
        mBookPageLoader.setPageSize(mScreenWidth, mScreenHeight);
    }

    @Override
    public void reloadBookPageInfos(boolean bloadAllInMainThread) {
        super.reloadBookPageInfos(bloadAllInMainThread);
        // New page infos can have different sizes, so the rectangles are re-measured at once.
        checkPageRange();
    }


    protected abstract void checkTurnPage();
}
