/*
 * A wheel-style selector view that, as shown, only passes its context and attributes to View.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择控件（期刊年份、期号）；其监听见 OnWheelChangedListener、OnWheelScrollListener
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
