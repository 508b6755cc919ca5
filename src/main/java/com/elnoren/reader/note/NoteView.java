package com.elnoren.reader.note;

import android.content.Context;
import android.view.View;

/**
 * 笔记层所在的页面视图：记下页面当前的缩放比例(页面像素 / 笔记文件中的页面坐标)
 */
public class NoteView extends View {

	private float mZoomCurValue = 1.0f;

	public NoteView(Context context) {
		super(context);
	}

	public void setmZoomCurValue(float zoomCurValue) {
		mZoomCurValue = zoomCurValue;
	}

	public float getmZoomCurValue() {
		return mZoomCurValue;
	}
}
