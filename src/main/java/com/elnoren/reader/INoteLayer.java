/*
 * Contract for a note layer covering touch input, deletion, pen width and colour, showing,
 * selection and background.
 */
package com.elnoren.reader;

import android.view.MotionEvent;

public interface INoteLayer {
	boolean onTouchEvent(MotionEvent ev);
	void delete();
	void setPenWidth(int width);
	void setColor(int color);
	void show();
	
	/**是否能选择*/
	void setSelected(boolean select);
	void setSelectedBg();
	void setNormalBg();
}
