/*
 * Plain View type for the page that notes sit on; setmZoomCurValue ignores its argument.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.View;

/**
 * 笔记层所在的页面视图
 */
public class NoteView extends View {

	public NoteView(Context context) {
		super(context);
	}

	public void setmZoomCurValue(float zoomCurValue) {
	}
}
