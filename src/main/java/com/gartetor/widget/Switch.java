/*
 * Subclasses the platform Switch, adding nothing but the two-argument constructor used when a view
 * is built from layout XML.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关按钮（CompoundButton），即系统的 Switch。
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
