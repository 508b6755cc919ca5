/*
 * A page indicator row that draws up to maxIndicatorNum buttons, with the current one enlarged,
 * rounded and showing its 1-based page number, and lets the user drag across it to pick a page.
 * Page counts come from a PagerIndicatorsListener, which must be set before addPage, touch
 * handling or selection are used. Pages are spread evenly over the indicators, so one indicator
 * can stand for several pages. Touch coordinates are mapped to an indicator and then to that
 * indicator's first page, which is reported back through the listener. Buttons removed by clear
 * are kept in a stack and reused by later addPage calls.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;

import java.util.Stack;

public class PagerIndicators extends LinearLayout {

	/**
	 * Sizes in dp are converted to pixels once in init, so changing them later through the setters
	 * does not resize indicators; only getDrawable reads selectedIndicatorWidthInDp again.
	 */
	private int selectedIndicatorWidthInDp = 20;

	private int selectedIndicatorHeightInDp = 20;

	private int normalIndicatorWidthInDp = 4;

	private int normalIndicatorHeightInDp = 10;

	private int marginInDp = 3;

	private int selectedIndicatorWidthInPx;

	private int selectedIndicatorHeightInPx;

	private int normalIndicatorWidthInPx;

	private int normalIndicatorHeightInPx;

	private int marginInPx;

	/**
	 * addPage creates an indicator only for page numbers below this limit.
	 */
	private int maxIndicatorNum = 8;

	/**
	 * Current page; addPage clamps it to totalPage - 1.
	 */
	private int nowPage = 0;

	/**
	 * Child index of the enlarged indicator; getPage uses it to find where the wider button sits.
	 */
	private int selectedIndicatorNo = 0;

	/**
	 * Page under the finger during a drag that started on the selected indicator.
	 */
	private int selectedPage = 0;

	private boolean isBeginSelecte = false;

	private int selectedColor;
	
	private int normalColor;

	/**
	 * Buttons removed by clear, popped again by addIndicator before any new Button is created.
	 */
	private Stack<View> viewCache;
	
	private PagerIndicatorsListener pagerIndicatorsListener;
	
	private Context mContext;

	public PagerIndicators(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PagerIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		selectedIndicatorWidthInPx = DisplayUtil.dp2px(getContext(), selectedIndicatorWidthInDp);
		selectedIndicatorHeightInPx = DisplayUtil.dp2px(getContext(), selectedIndicatorHeightInDp);
		normalIndicatorWidthInPx = DisplayUtil.dp2px(getContext(), normalIndicatorWidthInDp);
		normalIndicatorHeightInPx = DisplayUtil.dp2px(getContext(), normalIndicatorHeightInDp);
		marginInPx = DisplayUtil.dp2px(getContext(), marginInDp);
		// Colours come from resources but can be replaced by the setters; they apply on the next
		// restyle.
		selectedColor = getResources().getColor(R.color.light_blue);
		normalColor = getResources().getColor(R.color.light_gray);
		viewCache = new Stack<View>();
	}

	public void addPage(int page) {
		int totalPage = pagerIndicatorsListener.getTotalPage();
		if (nowPage >= totalPage) {
			nowPage = totalPage - 1;
		}
		// Page numbers from maxIndicatorNum upward add no button; they only reapply the selection
		// to nowPage.
		if (page < maxIndicatorNum) {
			addIndicator(page);
		} else {
			setSelectedIndicator(nowPage);
		}
	}

	public void clear() {
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View v = getChildAt(i);
			// Children are saved before removeAllViews so addIndicator can reuse them.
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
		// A reused button keeps its old state, so text, padding and visibility are reset every
		// time.
		btnIndicator.setTextSize(12);

		btnIndicator.setVisibility(View.VISIBLE);
		btnIndicator.setTextColor(getResources().getColor(android.R.color.white));
		btnIndicator.setGravity(Gravity.CENTER);

		btnIndicator.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lps.leftMargin = marginInPx;
		lps.rightMargin = marginInPx;
		if (pageNo == nowPage) {
			lps.width = selectedIndicatorWidthInPx;
			lps.height = selectedIndicatorHeightInPx;
			btnIndicator.setText(String.valueOf(pageNo + 1));
			btnIndicator.setBackgroundDrawable(getDrawable());
			// While indicators are first added, each page has its own button, so the page number
			// is also the child index.
			selectedIndicatorNo = nowPage;
		} else {
			lps.width = normalIndicatorWidthInPx;
			lps.height = normalIndicatorHeightInPx;
			btnIndicator.setText("");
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
	
	private Drawable getDrawable() {
		// The corner radius is half the selected width; with the default 20 dp that is 10 dp,
		// which gives a round shape. The eight values are the x and y radii of the four corners.
		float radio = DisplayUtil.dp2px(mContext, (selectedIndicatorWidthInDp/2));
		float[] r = new float[]{radio,radio,radio,radio,radio,radio,radio,radio};
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(r, null, null));
		sd.getPaint().setAntiAlias(true);	//消除锯齿
		sd.getPaint().setColor(selectedColor);
		int dt = 10;
		sd.setBounds(dt, dt, selectedIndicatorWidthInDp+dt, selectedIndicatorWidthInDp+dt);
		return sd;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float xy;
		// The coordinate along the row's axis is used: x for a horizontal row, y for a vertical
		// one.
		if (getOrientation() == LinearLayout.HORIZONTAL) {
			xy = event.getX();
		} else {
			xy = event.getY();
		}

		int p = getPage(xy);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A drag can start only on the indicator that is already selected.
			if (selectedIndicatorNo == calculateSelectedIndicator(p)) {
				isBeginSelecte = true;
				selectedPage = p;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (isBeginSelecte && null != pagerIndicatorsListener) {
				pagerIndicatorsListener.onIndicatorSelectEnd(selectedPage);
				isBeginSelecte = false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// A page is reported only when it changes and lies inside 0..totalPage-1.
			if (null != pagerIndicatorsListener && p >= 0 
					&& p < pagerIndicatorsListener.getTotalPage() && isBeginSelecte 
					&& p != selectedPage) {
				selectedPage = p;
				pagerIndicatorsListener.onIndicatorSelected(p);
			}
			break;
		}
		}
		// Returning true takes every event, so MOVE and UP still arrive after DOWN.
		return true;
	}

	/**
	 * Indicators before the selected one take normalWidth each, and the selected one takes
	 * selectedIndicatorWidthInPx. At density 1 the slot width is 4 + 2*3 = 10 and the selected
	 * width is 20. With selectedIndicatorNo 2, x = 15 gives indicator 1, and x = 55 gives (55 - 20
	 * - 20) / 10 + 2 = 3. That result is multiplied by pagesPerIndicator, so with 5 pages per
	 * indicator it becomes page 15.
	 */
	private int getPage(float x) {
		int pagesPerIndicator = getPagesPerIndicator();
		
		int curIndicatorNo = 0;
		
		if (0 == pagesPerIndicator) {
			return 0;
		} else {
			int normalWidth = normalIndicatorWidthInPx + (marginInPx << 1);
			
			if (x < selectedIndicatorNo * normalWidth) {	//左侧区域
				curIndicatorNo = (int) (x / normalWidth);
			} else if (x > selectedIndicatorNo * normalWidth + selectedIndicatorWidthInPx) {
				curIndicatorNo = (int) ((x - selectedIndicatorNo * normalWidth - selectedIndicatorWidthInPx) / normalWidth) + selectedIndicatorNo;
			} else {
				curIndicatorNo = selectedIndicatorNo;
			}
			
			return curIndicatorNo * pagesPerIndicator;
		}
	}
	
	/**
	 * 根据页码值获取对应下标为选中下标
	 */
	private int calculateSelectedIndicator(int page) {
		int pagesPerIndicator = getPagesPerIndicator();
		
		if (pagesPerIndicator == 0) {
			return -1;
		}
		 
		// For example, page 17 with 5 pages per indicator maps to indicator 3.
		return page / pagesPerIndicator;
	}

	public void setSelectedIndicator(int page) {
		int tempIndicatorNo = calculateSelectedIndicator(page);
		// A result of -1 means there are no indicators or no pages, and the call does nothing.
		if (tempIndicatorNo >= 0) {
			nowPage = page;
			selectedIndicatorNo = tempIndicatorNo;
			// Remainder pages can give an index past the last child. With 43 pages and 8
			// indicators there are 5 pages each, page 42 gives 8, and this clamps it to 7.
			if (selectedIndicatorNo > getChildCount() - 1) {
				selectedIndicatorNo = getChildCount() - 1;
			}
			LinearLayout.LayoutParams lps;
			// Every child is restyled: the selected one grows and shows page + 1, and the rest
			// shrink and show no text.
			for (int i = 0; i < getChildCount(); i++) {
				lps = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
				if (i == selectedIndicatorNo) {
					lps.width = selectedIndicatorWidthInPx;
					lps.height = selectedIndicatorHeightInPx;
					getChildAt(i).setLayoutParams(lps);
					getChildAt(i).setBackgroundDrawable(getDrawable());
					((Button) getChildAt(i)).setText(String.valueOf(page + 1));
				} else {
					lps.width = normalIndicatorWidthInPx;
					lps.height = normalIndicatorHeightInPx;
					getChildAt(i).setLayoutParams(lps);
					((Button) getChildAt(i)).setText("");
					getChildAt(i).setBackgroundColor(normalColor);
				}
			}
		}
	}

	private int getPagesPerIndicator() {
		int totalPage = pagerIndicatorsListener.getTotalPage();
		int pagesPerIndicator = 0;
		if (getChildCount() == 0 || totalPage == 0) {
			pagesPerIndicator = 0;
		} else {
			// Integer division drops the remainder. When there are fewer pages than indicators,
			// for example 3 pages over 8, the result would be 0, so it is raised to 1.
			pagesPerIndicator = totalPage / getChildCount();
			if (pagesPerIndicator == 0) {
				pagesPerIndicator = 1;
			}
		}
		return pagesPerIndicator;
	}

	public int getMaxIndicatorNum() {
		return maxIndicatorNum;
	}

	public void setMaxIndicatorNum(int maxIndicatorNum) {
		this.maxIndicatorNum = maxIndicatorNum;
	}

	public int getSelectedIndicatorWidthInDp() {
		return selectedIndicatorWidthInDp;
	}

	public void setSelectedIndicatorWidthInDp(int selectedIndicatorWidthInDp) {
		this.selectedIndicatorWidthInDp = selectedIndicatorWidthInDp;
	}

	public int getSelectedIndicatorHeightInDp() {
		return selectedIndicatorHeightInDp;
	}

	public void setSelectedIndicatorHeightInDp(int selectedIndicatorHeightInDp) {
		this.selectedIndicatorHeightInDp = selectedIndicatorHeightInDp;
	}

	public int getNormalIndicatorWidthInDp() {
		return normalIndicatorWidthInDp;
	}

	public void setNormalIndicatorWidthInDp(int normalIndicatorWidthInDp) {
		this.normalIndicatorWidthInDp = normalIndicatorWidthInDp;
	}

	public int getNormalIndicatorHeightInDp() {
		return normalIndicatorHeightInDp;
	}

	public void setNormalIndicatorHeightInDp(int normalIndicatorHeightInDp) {
		this.normalIndicatorHeightInDp = normalIndicatorHeightInDp;
	}

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public PagerIndicatorsListener getPagerIndicatorsListener() {
		return pagerIndicatorsListener;
	}

	public void setPagerIndicatorsListener(PagerIndicatorsListener pagerIndicatorsListener) {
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
	 * getTotalPage is read again on every call that needs it. onIndicatorSelected fires for each
	 * new page during a drag, and onIndicatorSelectEnd fires with the last page when the finger
	 * lifts.
	 */
	public interface PagerIndicatorsListener {
		
		int getTotalPage();
		
		void onIndicatorSelectEnd(int page);
		
		void onIndicatorSelected(int page);
	}
}
