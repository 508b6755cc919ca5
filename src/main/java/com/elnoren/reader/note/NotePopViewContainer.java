/*
 * Empty FrameLayout that only gives note pop-up views a distinct container type.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 笔记弹出视图(批注内容)的容器
 */
public class NotePopViewContainer extends FrameLayout {

	public NotePopViewContainer(Context context) {
		super(context);
	}
}
