/*
 * Implements a vertical page view in which the current page rectangle slides up and down, with the
 * previous and next pages drawn above and below it, separated by mMargin. Scrolls, flings and taps
 * move mCurRect through the inherited scroller. After each move, checkPageChanged tests whether
 * the page has passed the middle of the screen. If it has, the pages are swapped and mCurRect is
 * shifted by one page height plus margin, so the picture does not jump. Drawing clamps the
 * rectangle at the screen sides and at the first and last page, and shows a boundary tip once per
 * boundary via mTurnPageStatus.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.gartetor.util.DisplayUtil;

/**
 * Title: 竖直翻页视图<br>
 * <p/>
 * Description: 可以放大缩小，上下滑动整页滚动<br>
 */
public class VerSlidePage extends SlidePage {

    @Override
    protected void checkTurnPage() {

    }

    @Override
    public void computeScrollOper() {
        super.computeScrollOper();
        // Checked after every scroller step, so a page that passes the middle during an animation
        // is swapped at once.
        checkPageChanged();
    }

    /**
     * 计算当前翻向何处
     */
    public void calPageDirection() {
        // With screen height 1000 and margin 20, a top edge below 510 means the previous page
        // fills most of the screen. The direction is set only while still 0, so a pending decision
        // is kept.
        if (mCurRect.top - mMargin / 2.0F > (mScreenHeight / 2)) {
            if (!mIsFirstPage && mPageDirection == 0) {
                mPageDirection = -1;
            }
        } else {
            // The mirror test: with the same numbers, a bottom edge above 490 means the next page
            // has taken over.
            if (mCurRect.bottom < (mScreenHeight / 2 - mMargin / 2.0F)) {
                if (!mIsLastPage && mPageDirection == 0) {
                    mPageDirection = 1;
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        checkPageChanged();
        return true;
    }

    @Override
    public boolean doTouchEvent(MotionEvent event) {
        // A finger release re-checks the page only when the base class did not handle the event;
        // the event is always reported as consumed.
        if (!super.doTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkPageChanged();
            }
        }
        return true;
    }

    @Override
    protected void onDrawView(Canvas canvas) {
        try {
            if (mCurBookPageInfo != null) {
                // Marks the current page as being drawn for the whole call; the finally block
                // clears the mark even when drawing throws.
                mCurBookPageInfo.setDrawing(true);
            }
            super.onDrawView(canvas);

            // Keeps a zoomed page covering the screen width: the left edge never goes right of 0,
            // and the right edge never goes left of the screen width.
            if (mCurRect.left > 0) {
                mCurRect.offsetTo(0, mCurRect.top);
            } else if (mCurRect.right < mScreenWidth) {
                mCurRect.offsetTo(mScreenWidth - mCurRect.width(), mCurRect.top);
            }

            if (mIsFirstPage) {
                // The first page cannot be pulled down past the top; the tip is shown once until
                // mTurnPageStatus is set to something else.
                if (mCurRect.top > 0) {
                    mCurRect.offsetTo(mCurRect.left, 0);
                    if (mTurnPageStatus != -1) {
                        tipFirstPage();
                        mTurnPageStatus = -1;
                    }
                }
            }

            if (mIsLastPage) {
                if (mCurRect.bottom < mScreenHeight) {
                    mCurRect.offsetTo(mCurRect.left, mScreenHeight - mCurRect.height());
                    if (mTurnPageStatus != 1) {
                        tipLastPage();
                        mTurnPageStatus = 1;
                    }
                }
            }

            drawBookPageInfo(canvas, mCurBookPageInfo, mCurRect.left, mCurRect.top, true);

            // The previous page is drawn only when the gap above the current page is larger than
            // the margin. Its top sits at its own height plus the margin above the current top.
            if (mCurRect.top > mMargin) {
                drawBookPageInfo(canvas, mPrevBookPageInfo, mCurRect.left,
                        mCurRect.top - mMargin - mPrevRect.height(), false);
            }

            // The next page is drawn only when space below the current page remains after the
            // margin.
            if (mCurRect.bottom + mMargin < mScreenHeight) {
                drawBookPageInfo(canvas, mNextBookPageInfo, mCurRect.left,
                        mCurRect.bottom + mMargin, false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (mCurBookPageInfo != null) {
                mCurBookPageInfo.setDrawing(false);
            }
        }

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The fling may move x between the screen width minus the page width and 0, and y by at
        // most one screen height either way from the current top.
        mScroller.fling((int) mCurRect.left, (int) mCurRect.top, (int) velocityX,
                (int) velocityY, (int) (mScreenWidth - mCurRect.width()), 0,
                (int) (mCurRect.top - mScreenHeight),
                (int) (mCurRect.top + mScreenHeight));
        mBookView.postInvalidate();
        return true;
    }

    @Override
    protected void checkPageChanged() {
        calPageDirection();
        if (mPageDirection != 0) {
            // Copied before the base call so that the offset below uses the direction found here.
            int direction = mPageDirection;
            super.checkPageChanged();
            reloadBookPageInfos();
            if (direction == 1) {
                // The page that was below becomes current, so the rectangle moves down to where
                // that page was drawn. The content therefore stays in place on screen.
                mCurRect.offset(0, mCurRect.height() + mMargin);
                if (mInPageAnimation)
                    mCurRectOffset.set(0, mCurRect.height() + mMargin);
            } else {
                mCurRect.offset(0, -mCurRect.height() - mMargin);
                if (mInPageAnimation)
                    mCurRectOffset.set(0, -mCurRect.height() - mMargin);
            }
            mBookView.postInvalidate();
        }
    }

    protected boolean startScrollByY(float endY) {
        // Float.MAX_VALUE means no target, and passing it on makes startScrollByXY refuse to
        // scroll.
        float x = endY == Float.MAX_VALUE ? Float.MAX_VALUE : (mPageDirection == 1 ? 0
                : mCurRect.left);
        return startScrollByXY(x, endY);
    }

    protected boolean startScrollByXY(float endX, float endY) {
        if (endX == Float.MAX_VALUE || endY == Float.MAX_VALUE)
            return false;

        // Animates over 1000 ms from the current corner by the truncated distance to the target.
        mScroller.startScroll((int) mCurRect.left, (int) mCurRect.top,
                (int) (endX - mCurRect.left),
                (int) (endY - mCurRect.top), 1000);
        mBookView.postInvalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!super.onSingleTapUp(e)) {
            int clickDirect = calPageClickDirection(e);
            float endY = Float.MAX_VALUE;
            float endX = Float.MAX_VALUE;
            // Keeps a 10 dp overlap: a bottom tap moves the content up by the screen height minus
            // 10 dp, so the last 10 dp seen stay visible.
            int border_margin = DisplayUtil.dp2px(mContext, 10);
            if (clickDirect == CLICK_PAGE_BOTTOM) {
                if (!mIsLastPage) {
                    endY = mCurRect.top - mScreenHeight + border_margin;
                } else {
                    // On the last page the target is bottom-aligned; if the page is already there,
                    // only the tip is shown.
                    endY = mScreenHeight - mCurRect.height();
                    if (mCurRect.top <= endY) {
                        tipLastPage();
                        return true;
                    }
                }
            } else if (clickDirect == CLICK_PAGE_TOP) {
                if (!mIsFirstPage) {
                    endY = mCurRect.top + mScreenHeight - border_margin;
                } else {
                    endY = 0;
                    if (mCurRect.top >= endY) {
                        tipFirstPage();
                        return true;
                    }
                }
            } else if (clickDirect == CLICK_PAGE_LEFT) {
                // A left tap shifts the page right by one screen width, stopping when the left
                // edge reaches 0.
                endX = Math.min(0, mCurRect.left + mScreenWidth);
            } else if (clickDirect == CLICK_PAGE_RIGHT) {
                endX = Math.max(mScreenWidth - mCurRect.width(),
                        mCurRect.left - mScreenWidth);
            }

            // An axis that no branch set keeps its current position, so a middle tap scrolls no
            // distance.
            endX = endX == Float.MAX_VALUE ? mCurRect.left : endX;
            endY = endY == Float.MAX_VALUE ? mCurRect.top : endY;
            // 完成翻页动画
            startScrollByXY(endX, endY);
        }
        return true;
    }

    /**
     * 计算点击的方向
     *
     * @param event
     * @return -1:左侧,0:中侧,1:右侧,-2:顶部,2:底部
     */
    protected int calPageClickDirection(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The top and bottom thirds split into quarter-width side zones; for example, with width
        // 1080 a tap at x below 270 is left. The middle band uses third-width side zones.
        if (y < mScreenHeight / 3) {
            return (x < mScreenWidth / 4) ? CLICK_PAGE_LEFT
                    : (x > mScreenWidth * 3 / 4 ? CLICK_PAGE_RIGHT : CLICK_PAGE_TOP);
        } else if (y > mScreenHeight * 2 / 3) {
            return (x < mScreenWidth / 4) ? CLICK_PAGE_LEFT
                    : (x > mScreenWidth * 3 / 4 ? CLICK_PAGE_RIGHT : CLICK_PAGE_BOTTOM);
        } else {
            return (x < mScreenWidth / 3) ? CLICK_PAGE_LEFT
                    : (x > mScreenWidth * 2 / 3 ? CLICK_PAGE_RIGHT : CLICK_PAGE_MIDDLE);
        }
    }

    @Override
    protected void checkPageRange() {
        super.checkPageRange();
        // After the base range check reports a change, the rectangle is clamped horizontally, and
        // the flag is cleared so this happens only once.
        if (mPageChanged) {
            if (mCurRect.left > 0) {
                mCurRect.offsetTo(0, mCurRect.top);
            } else if (mCurRect.right < mScreenWidth) {
                mCurRect.offsetTo(mScreenWidth - mCurRect.width(), mCurRect.top);
            }
            mPageChanged = false;
        }
    }

    @Override
    public void abortAnimation() {
        // Finishing the scroller and then calling computeScrollOper applies the final position.
        // mEndAnimationFlag records whether an animation was actually cut short.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
            computeScrollOper();
            pageAnimationOver();
            checkPageChanged();
            mEndAnimationFlag = true;
        } else
            mEndAnimationFlag = false;
    }

    @Override
    public void reloadBookPageInfos(boolean bloadAllInMainThread) {
        super.reloadBookPageInfos(bloadAllInMainThread);
        // Bitmaps are loaded for all three pages, since this view can show the previous and next
        // pages at the same time as the current one.
        loadBookPageBitmap(mCurBookPageInfo, bloadAllInMainThread);
        loadBookPageBitmap(mPrevBookPageInfo, bloadAllInMainThread);
        loadBookPageBitmap(mNextBookPageInfo, bloadAllInMainThread);

    }

}
