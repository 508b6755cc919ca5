/*
 * A strip of small coloured buttons standing for a reader's pages, holding at most maxIndicatorNum
 * indicators that each cover an equal run of pages. The listener supplies the total page count and
 * is read without a null check by addPage and by every touch, so it must be set first. Callers add
 * indicators with addPage, then move the highlight with setSelectedIndicator as the page changes.
 * A drag that starts on the highlighted indicator reports each new page to the listener and the
 * final page on release. Buttons removed by clear are kept and reused by later adds.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.util.DisplayUtil;
import com.belvoro.R;

import java.util.Stack;

/**
 * 翻页指示器(阅读器翻页指示用)
 */
public class MyPagerIndicators extends LinearLayout {

    /**
     * clear pushes removed buttons here and addIndicator pops them, so rebuilding the strip reuses
     * buttons; addIndicator adds only Buttons, which keeps the cast on pop valid.
     */
    private Stack<View> viewCache;
    //分页相关
    private int marginInDp = 3;
    private int marginInPx;
    /**
     * Indicator width and height are raw pixels, not converted from dp like the margin, which is
     * applied on both sides.
     */
    private int normalIndicatorWidthInPx;
    private int normalIndicatorHeightInPx;
    private int maxIndicatorNum = 8;//每屏最大指示器数量
    private int nowPage = 0;//选中的页面

    private int selectedColor;//选中时的颜色
    private int normalColor;//未选中时的颜色
    /**
     * Index of the highlighted child; getPage measures touch positions relative to it.
     */
    private int selectedIndicatorNo = 0;
    private int selectedPage = 0;
    /**
     * True only while a drag that began on the highlighted indicator is running; selectedPage
     * holds the last page reported in that drag.
     */
    private boolean isBeginSelecte = false;

    private MyPagerIndicatorsListener pagerIndicatorsListener;

    public MyPagerIndicators(Context context) {
        super(context);
        init();
    }

    public MyPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        normalIndicatorWidthInPx = 12;
        normalIndicatorHeightInPx = 12;
        marginInPx = DisplayUtil.dp2px(getContext(), marginInDp);
        selectedColor = getResources().getColor(R.color.normal_blue);
        normalColor = getResources().getColor(R.color.normal_gray);
        viewCache = new Stack<View>();
    }

    /**
     * 添加页面
     */
    public void addPage(int page) {
        // With a cap of 8 and 20 pages, calls for pages 0 to 7 each add a button, and calls for
        // pages 8 to 19 only refresh the highlight for nowPage.
        int totalPage = pagerIndicatorsListener.getTotalPage();
        if (nowPage >= totalPage) {
            nowPage = totalPage - 1;
        }
        if (page < maxIndicatorNum) {
            addIndicator(page);
        } else {
            setSelectedIndicator(nowPage);
        }
    }

    /**
     * 清空所有指示器
     */
    public void clear() {
        // Children are pushed onto the cache before removal; they keep their old colours and
        // sizes, which addIndicator resets.
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View v = getChildAt(i);
            viewCache.push(v);
        }
        removeAllViews();
    }

    private void addIndicator(int pageNo) {
        Button btnIndicator;

        if (viewCache.empty()) {
            btnIndicator = new Button(getContext());
        } else {
            btnIndicator = (Button) viewCache.pop();
        }

        // Every property is set again because a popped button may carry state from an earlier use.
        btnIndicator.setVisibility(View.VISIBLE);
        btnIndicator.setTextColor(getResources().getColor(R.color.white));
        btnIndicator.setGravity(Gravity.CENTER);
        btnIndicator.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.leftMargin = marginInPx;
        lps.rightMargin = marginInPx;

        btnIndicator.setText("");
        lps.width = normalIndicatorWidthInPx;
        lps.height = normalIndicatorHeightInPx;

        //设置颜色
        if (pageNo == nowPage) {//选中
            btnIndicator.setBackgroundColor(selectedColor);
            selectedIndicatorNo = nowPage;
        } else {//未选
            btnIndicator.setBackgroundColor(normalColor);
        }
        btnIndicator.setClickable(false);
        btnIndicator.setFocusable(false);

        addView(btnIndicator, lps);

        if (getChildCount() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 拖动滚动条 翻页
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Horizontal strips use x and vertical ones y, so getPage serves both orientations with
        // the same arithmetic.
        float xy = 0;
        if (this.getOrientation() == LinearLayout.HORIZONTAL) {
            xy = event.getX();
        } else {
            xy = event.getY();
        }
        int p = getPage(xy);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag begins only when the press lands on the highlighted indicator; presses
                // elsewhere start nothing.
                if (selectedIndicatorNo == calculateSelectedIndicator(p)) {
                    isBeginSelecte = true;
                    selectedPage = p;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pagerIndicatorsListener != null) {
                    // Only in-range pages that differ from the last reported one are sent, so
                    // holding within one indicator does not repeat the callback.
                    if (p >= 0 && p < pagerIndicatorsListener.getTotalPage()
                            && isBeginSelecte && p != selectedPage) {
                        selectedPage = p;
                        pagerIndicatorsListener.onIndicatorSelected(p);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeginSelecte) {
                    if (pagerIndicatorsListener != null) {
                        pagerIndicatorsListener.onIndicatorSelectEnd(selectedPage);
                        isBeginSelecte = false;
                    }
                }
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Each slot is the indicator width plus both margins; points before the highlighted indicator
     * divide by the slot size, points past its right edge count slots from that edge, and points
     * on it keep its index. Example with margin 3 px (slot 18), indicator 2 highlighted, 4 pages
     * each: x=10 gives indicator 0, page 0; x=70 gives (70-36-12)/18=1, plus 2, so page 12.
     */
    private int getPage(float x) {
        int pagesPerIndicator = getPagesPerIndicator();
        if (pagesPerIndicator == 0)
            return 0;
        int normalWidth = normalIndicatorWidthInPx + (marginInPx << 1);
        int curIndicatorNo = selectedIndicatorNo;
        if (x < selectedIndicatorNo * normalWidth) {
            curIndicatorNo = (int) (x / normalWidth);
        } else if (x > selectedIndicatorNo * normalWidth + normalIndicatorWidthInPx) {
            curIndicatorNo = (int) ((x - selectedIndicatorNo * normalWidth - normalIndicatorWidthInPx) / normalWidth) + selectedIndicatorNo;
        }
        return curIndicatorNo * pagesPerIndicator;
    }

    /**
     * 计算当前页码所在分页的序号
     */
    private int calculateSelectedIndicator(int page) {
        // Returns -1 when there are no indicators or no pages; with 20 pages over 8 indicators,
        // page 13 maps to 13/2 = indicator 6.
        int pagesPerIndicator = getPagesPerIndicator();
        return pagesPerIndicator == 0 ? -1 : page / pagesPerIndicator;
    }

    /**
     * 当页码改变时，调用该方法改变分页控件
     */
    public void setSelectedIndicator(int page) {
        LinearLayout.LayoutParams lps;
        // A -1 index leaves everything unchanged.
        int tempIndicatorNo = calculateSelectedIndicator(page);
        if (tempIndicatorNo < 0)
            return;
        nowPage = page;
        selectedIndicatorNo = tempIndicatorNo;
        // Integer division can point past the last child: 20 pages over 8 indicators gives 2 per
        // indicator, so page 19 maps to 9 and is clamped to 7.
        if (selectedIndicatorNo>(getChildCount()-1)) {
        	selectedIndicatorNo = getChildCount()-1;
		}
        // Every child's size and colour is reset so exactly one indicator shows the selected
        // colour.
        for (int i = 0; i < getChildCount(); i++) {
            lps = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
            lps.width = normalIndicatorWidthInPx;
            lps.height = normalIndicatorHeightInPx;

            ((Button) getChildAt(i)).setText("");

            if (i == selectedIndicatorNo) {
                getChildAt(i).setLayoutParams(lps);
                getChildAt(i).setBackgroundColor(selectedColor);
            } else {
                getChildAt(i).setLayoutParams(lps);
                getChildAt(i).setBackgroundColor(normalColor);
            }
        }
    }

    private int getPagesPerIndicator() {
        int totalPage = pagerIndicatorsListener.getTotalPage();
        // Total pages divided by child count, floored, but at least 1 when pages are fewer than
        // indicators, and 0 when either count is 0; for example 20 pages over 8 gives 2, 5 pages
        // over 8 gives 1.
        return getChildCount() == 0 || totalPage == 0 ? 0 : (totalPage / getChildCount() == 0 ? 1 : totalPage / getChildCount());
    }

    public int getMaxIndicatorNum() {
        return maxIndicatorNum;
    }

    public void setMaxIndicatorNum(int maxIndicatorNum) {
        this.maxIndicatorNum = maxIndicatorNum;
    }

    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public MyPagerIndicatorsListener getPagerIndicatorsListener() {
        return pagerIndicatorsListener;
    }

    public void setPagerIndicatorsListener(
            MyPagerIndicatorsListener pagerIndicatorsListener) {
        this.pagerIndicatorsListener = pagerIndicatorsListener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * getTotalPage is queried on each add, touch and selection, so it must return the current page
     * count; onIndicatorSelected fires during a drag and onIndicatorSelectEnd on release.
     */
    public interface MyPagerIndicatorsListener {
        void onIndicatorSelected(int selectedPage);//当滚轴选择改变时

        void onIndicatorSelectEnd(int selectedPage);//选择结束时

        int getTotalPage();
    }


}
