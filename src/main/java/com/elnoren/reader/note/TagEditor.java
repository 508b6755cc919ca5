/*
 * Vertical layout with a single TextView that setTitle fills from a TagLayer's mStr, or sets to
 * empty text when given null.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 批注编辑框：标题处显示批注内容
 */
public class TagEditor extends LinearLayout {

	public TextView mTagText;

	public TagEditor(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTagText = new TextView(context);
		addView(mTagText);
	}

	public void setTitle(TagLayer tagLayer) {
		mTagText.setText(tagLayer == null ? "" : tagLayer.mStr);
	}
}
