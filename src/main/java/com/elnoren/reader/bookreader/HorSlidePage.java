/*
 * Lays out the current page and its neighbours side by side horizontally, separated by mMargin,
 * and moves mCurRect in response to drags, flings and taps. Each gesture picks a target x, where
 * Float.MAX_VALUE means no move, and startScrollByX or startScrollByXY hands it to mScroller.
 * computeScrollOper and onScroll then call checkPageChanged. Once more than half of the current
 * page has left the screen, that method advances the loader and shifts mCurRect by one page width
 * plus margin, so the new current page keeps the old neighbour's place on screen. onDrawView
 * clamps the rectangle at the first and last page and draws neighbours only where a gap shows.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.gartetor.util.DisplayUtil;

public class HorSlidePage extends SlidePage {

    @Override
    protected void checkTurnPage() {
        // Float.MAX_VALUE means no target; if no branch sets one, startScrollByX starts nothing.
        float destX = Float.MAX_VALUE;
        if (mCurRect.left - mMargin / 2 > mScreenWidth / 2) {
            if (!mIsFirstPage) {
                mPageDirection = -1;
                destX = mScreenWidth + mMargin;
            } else {
                destX = 0;
            }
        } else if (mCurRect.right < mScreenWidth / 2 - mMargin / 2) {
            if (!mIsLastPage) {
                mPageDirection = 1;
                destX = -mCurRect.width() - mMargin;
            } else {
                destX = mScreenWidth - mCurRect.width();
            }
        } else if (mCurRect.left > 0) {
            destX = 0;
        } else if (mCurRect.right < mScreenWidth) {
            destX = mScreenWidth - mCurRect.width();
        }
        startScrollByX(destX);
    }

    @Override
    public boolean doTouchEvent(MotionEvent event) {
        // Release is handled here only when the gesture detector did not consume the event. The
        // method returns true in every case, so the view keeps receiving the rest of the touch
        // stream.
        if (!super.doTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkTurnPage();
            }
        }
        return true;
    }

    @Override
    protected void onDrawView(Canvas canvas) {
        // The current page is flagged as being drawn, and the finally block clears the flag even
        // if drawing throws.
        try {
            if (mCurBookPageInfo != null)
                mCurBookPageInfo.setDrawing(true);
            super.onDrawView(canvas);
            // Pins the page vertically so that its top never sits below 0 and its bottom never
            // rises above the screen height.
            if (mCurRect.top > 0) {
                mCurRect.offsetTo(mCurRect.left, 0);
            } else if (mCurRect.bottom < mScreenHeight) {// 横向滚动时，调整到底部，危险！
                mCurRect.offsetTo(mCurRect.left, mScreenHeight - mCurRect.height());
            }

            // At the start or end of the book the page cannot be dragged past the edge. It is
            // snapped back and a hint is shown, and mTurnPageStatus keeps that hint to one per
            // touch.
            if (mIsFirstPage && mCurRect.left > 0) {
                // 越界判断
                Log.d(TAG, "mCurRect.left:" + mCurRect.left);
                mCurRect.offsetTo(0, mCurRect.top);
                tipFirstPage();
            }
            if (mIsLastPage && mCurRect.right < mScreenWidth) {
                // 越界判断
                mCurRect.offsetTo(mScreenWidth - mCurRect.width(), mCurRect.top);
                tipLastPage();
            }

            drawBookPageInfo(canvas, mCurBookPageInfo, mCurRect.left, mCurRect.top, true);
            // The previous page appears only once the gap left of the current page exceeds the
            // margin; its right edge sits mMargin to the left of mCurRect.left.
            if (mCurRect.left > mMargin) {
                drawBookPageInfo(canvas, mPrevBookPageInfo, mCurRect.left - mMargin - mPrevRect.width(),
                        mCurRect.top, false);
            }
            // Likewise, the next page is drawn when space remains to the right after the current
            // page's right edge plus the margin.
            if (mCurRect.right + mMargin < mScreenWidth) {
                drawBookPageInfo(canvas, mNextBookPageInfo, mCurRect.right + mMargin, mCurRect.top, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (mCurBookPageInfo != null)
                mCurBookPageInfo.setDrawing(false);
        }
    }

    @Override
    public void computeScrollOper() {
        super.computeScrollOper();
        // After each scroller step, checks whether the page has crossed the half-screen line and
        // should turn.
        checkPageChanged();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The target depends on which screen edge is exposed and on the sign of the fling. A
        // rightward fling with the left edge showing goes to the previous page, and a leftward
        // fling with the right edge showing goes to the next page; otherwise the page snaps back.
        // If neither edge is exposed, destX stays MAX_VALUE, startScrollByX returns false and the
        // fling goes to the superclass.
        float destX = Float.MAX_VALUE;
        if (mCurRect.left > 0) {
            if (velocityX > 0 && !mIsFirstPage) {
                destX = mScreenWidth + mMargin;
            } else {
                destX = 0;
            }
        } else if (mCurRect.right < mScreenWidth) {
            if (velocityX < 0 && !mIsLastPage) {
                destX = -mCurRect.width() - mMargin;
            } else {
                destX = mScreenWidth - mCurRect.width();
            }
        }
        if (startScrollByX(destX)) {
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        // A drag can cross the half-screen line, so the direction is set and the page may turn in
        // the middle of the drag.
        calPageDirection();
        checkPageChanged();
        return true;
    }

    @Override
    protected void checkPageChanged() {
        // The direction is copied before super.checkPageChanged runs, because the PageShowMode
        // version resets mPageDirection to 0.
        calPageDirection();
        if (mPageDirection != 0) {
            final int tmpPageDirection = mPageDirection;
            super.checkPageChanged();
            // After the loader moves, the reload makes the old neighbour current. mCurRect shifts
            // by width plus margin so the new page sits where the neighbour was. Example: turning
            // forward with a width of 1080, a margin of 30 and a left edge of -600 moves the left
            // edge to 510.
            reloadBookPageInfos();
            if (tmpPageDirection == 1) {
                mCurRect.offset(mCurRect.width() + mMargin, 0);
                // While an animation runs, mCurRectOffset records the same jump.
                if (mInPageAnimation)
                    mCurRectOffset.set(mCurRect.width() + mMargin, 0);
            } else {
                mCurRect.offset(-mCurRect.width() - mMargin, 0);
                if (mInPageAnimation)
                    mCurRectOffset.set(-mCurRect.width() - mMargin, 0);
            }
            mBookView.postInvalidate();
        }
    }

    /**
     * Adds a vertical target: the top (0) when turning forward, otherwise the current top. Without
     * a horizontal target both values stay MAX_VALUE and nothing scrolls.
     */
    protected boolean startScrollByX(float targetX) {
        float destY = Float.MAX_VALUE;
        if (targetX != Float.MAX_VALUE) {
            if (mPageDirection == 1) {
                destY = 0;
            } else {
                destY = mCurRect.top;
            }
        }
        return startScrollByXY(targetX, destY);
    }

    /**
     * Starts a 600 ms scroll from the current top-left corner by the distance to the target, with
     * int casts that truncate fractions. If either target is MAX_VALUE, it returns false and does
     * nothing.
     */
    protected boolean startScrollByXY(float targetX, float targetY) {
        boolean rst = false;
        if (targetX != Float.MAX_VALUE && targetY != Float.MAX_VALUE) {
            mScroller.startScroll((int) mCurRect.left, (int) mCurRect.top, (int) (targetX - mCurRect.left),
                    (int) (targetY - mCurRect.top), 600);
            mBookView.postInvalidate();
            rst = true;
        }
        return rst;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // For a side tap, the whole page turns if its edge lies within 10dp of the screen edge.
        // Otherwise a page wider than the screen scrolls one screen width, clamped at its own
        // edge. Example: with width 1080, page width 2000 and left 0, a right tap gives max(-920,
        // -1080) = -920, which reveals the right edge.
        if (!super.onSingleTapUp(e)) {
            int direction = calPageClickDirection(e);
            float destX = Float.MAX_VALUE;
            float destY = Float.MAX_VALUE;
            int border_margin = DisplayUtil.dp2px(mContext, 10);
            if (direction == 1) {
                if (mCurRect.right < mScreenWidth + border_margin) {
                    if (mIsLastPage) {
                        tipLastPage();
                        return true;
                    } else {
                        destX = -mCurRect.width() - mMargin;
                        destY = 0;
                    }
                } else {
                    destX = Math.max(mScreenWidth - mCurRect.width(), mCurRect.left - mScreenWidth);
                }
            } else if (direction == -1) {
                if (mCurRect.left > -border_margin) {
                    if (mIsFirstPage) {
                        tipFirstPage();
                        return true;
                    } else {
                        destX = mScreenWidth + mMargin;
                    }
                } else {
                    destX = Math.min(0, mCurRect.left + mScreenWidth);
                }
            } else if (direction == -2) {
                // Vertical zones scroll by one screen height, clamped so that the page's top or
                // bottom edge never leaves the screen edge.
                destY = Math.min(0, mCurRect.top + mScreenHeight);
            } else if (direction == 2) {
                destY = Math.max(mScreenHeight - mCurRect.height(), mCurRect.top - mScreenHeight);
            }
            // Any axis left unset keeps its current coordinate, so startScrollByXY always receives
            // two real targets.
            if (destX == Float.MAX_VALUE)
                destX = mCurRect.left;
            if (destY == Float.MAX_VALUE)
                destY = mCurRect.top;
            startScrollByXY(destX, destY);
        }
        return true;
    }

    /**
     * 根据点击位置计算方向：-1 上一页，1 下一页，-2 上滚，2 下滚，0 无
     */
    protected int calPageClickDirection(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (y < mScreenHeight / 3) {
            if (x < mScreenWidth / 4) {
                return -1;
            } else if (x > mScreenWidth * 3 / 4) {
                return 1;
            } else {
                return -2;
            }
        } else if (y > mScreenHeight * 2 / 3) {
            if (x < mScreenWidth / 4) {
                return -1;
            } else if (x > mScreenWidth * 3 / 4) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (x < mScreenWidth / 3) {
                return -1;
            } else if (x > mScreenWidth * 2 / 3) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sets a direction only if none is set yet, using the same half-screen thresholds as
     * checkTurnPage. A direction chosen earlier in a gesture therefore holds until it is reset to
     * 0.
     */
    public void calPageDirection() {
        if (mCurRect.left - mMargin / 2 > mScreenWidth / 2) {
            if (!mIsFirstPage && mPageDirection == 0)
                mPageDirection = -1;// 右移
        } else if (mCurRect.right < mScreenWidth / 2 - mMargin / 2) {
            if (!mIsLastPage && mPageDirection == 0)
                mPageDirection = 1;// 左移
        }
    }

    @Override
    protected void checkPageRange() {
        super.checkPageRange();
        // After a page change, the page is pulled back so its edges cover the screen. The flag is
        // then cleared so this runs only once per change.
        if (mPageChanged) {
            if (mCurRect.left > 0) {
                mCurRect.offsetTo(0, mCurRect.top);
            } else if (mCurRect.right < mScreenWidth) {
                mCurRect.offsetTo(mScreenWidth - mCurRect.width(), mCurRect.top);
            }
            if (mCurRect.top > 0) {
                mCurRect.offsetTo(mCurRect.left, 0);
            } else if (mCurRect.bottom < mScreenHeight) {
                mCurRect.offsetTo(mCurRect.left, mScreenHeight - mCurRect.height());
            }
            mPageChanged = false;
        }

    }

    @Override
    public void reloadBookPageInfos(boolean isRunInMainThread) {
        super.reloadBookPageInfos(isRunInMainThread);
        // Bitmaps are requested for all three pages, because onDrawView may show either neighbour
        // next to the current page.
        loadBookPageBitmap(mCurBookPageInfo, isRunInMainThread);
        loadBookPageBitmap(mPrevBookPageInfo, isRunInMainThread);
        loadBookPageBitmap(mNextBookPageInfo, isRunInMainThread);
    }
}
