/*
 * A grid view that first measures itself normally, then caps its measured height at one third of
 * the screen height from DisplayUtil while keeping the measured width; grids already below the cap
 * keep their own height.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;

/**
 * 限制最大高度
 */
public class LimitHeightGridView extends GridView {

    private static final String TAG = LimitHeightGridView.class.getSimpleName();

    public LimitHeightGridView(Context context) {
        super(context);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measurement must run first so getMeasuredHeight and getMeasuredWidth hold the
        // grid's own result before it is compared with the cap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();
        //控制其高度不超过整个屏幕的1/3
        int oneThirdScreenHeight = DisplayUtil.getScreenHeightInPx(getContext()) / 3;
        // Example: on a 1920 px screen the cap is 640 px, so a 900 px grid is set to 640 while a
        // 500 px grid is left unchanged.
        if (height > oneThirdScreenHeight) {
            setMeasuredDimension(width, oneThirdScreenHeight);
            L.i(TAG, "onMeasure height:" + this.getMeasuredHeight() + ", width:" +
                    this.getMeasuredWidth() + ", setMeasuredDimension:" + oneThirdScreenHeight);
        }
    }


}
