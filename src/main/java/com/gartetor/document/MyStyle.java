/*
 * Maps a small theme index (0 to 5) to a color resource id, keeping the current choice in the
 * public mutable static MY_STYLE, which any caller can assign. getColorResId() reads that shared
 * value and falls back to DEFAULT_STYLE when it is out of range, while the one-argument overload
 * indexes colors directly.
 */
package com.gartetor.document;

import com.gartetor.R;
import com.gartetor.util.L;

public class MyStyle {

	public static final int BLUE_STYLE = 0;// 蓝色
	public static final int GREEN_STYLE = 1;// 绿色
	public static final int YELLOW_STYLE = 2;// 黄色
	public static final int RED_STYLE = 3;// 红色
	public static final int PURPLE_STYLE = 4;// 紫色
	public static final int PINK_STYLE = 5;// 粉色

	public static int DEFAULT_STYLE = 0;//默认值
	
	
	public static int MY_STYLE = DEFAULT_STYLE;//默认值
	
	/**
	 * Only its length is read; entries line up by position with colors.
	 */
	private final static int[] styles = {
		BLUE_STYLE,
		GREEN_STYLE,
		YELLOW_STYLE,
		RED_STYLE,
		PURPLE_STYLE,
		PINK_STYLE
	};
	
	private final static int[] colors = {
		R.color.blue_style, 
		R.color.green_style, 
		R.color.yellow_style, 
		R.color.red_style, 
		R.color.purple_style,
		R.color.pink_style
	};
	
	private static final String TAG = MyStyle.class.getSimpleName();
	
	/**
	 * 获取当前的资源id
	 * @return
	 */
	public static int getColorResId() {
		int resId = 0;
		// Example: MY_STYLE = 6 fails 6 < 6, is logged, and returns colors[DEFAULT_STYLE], which
		// is the blue entry while DEFAULT_STYLE stays 0.
		if(MyStyle.MY_STYLE < colors.length && MyStyle.MY_STYLE >= 0) {
			resId = colors[MyStyle.MY_STYLE];
		}else {
			L.e(TAG, "MY_STYLE out of index! current style is:" + MyStyle.MY_STYLE);
			resId = colors[DEFAULT_STYLE];
		}
		return resId;
	}
	
	public static int getStylesLenght() {
		return styles.length;
	}
	
	/**
	 * No range check: a style outside 0..5 throws ArrayIndexOutOfBoundsException instead of
	 * falling back.
	 */
	public static int getColorResId(int style) {
		return colors[style];
	}
}
