/*
 * Declares what a note layer must support: showing, deleting, handling touch events, selection,
 * background switching, and pen width and colour.
 */
package com.elnoren.reader.note;

import android.view.MotionEvent;

public interface INoteLayer {

	public void show();
	
	public void delete();

	public boolean onTouchEvent(MotionEvent event);

	public void setNormalBg();

	public void setSelected(boolean flag);
	
	public void setSelectedBg();
	
	public void setPenWidth(int penWidth);
	
	public void setColor(int colorPen);

}
