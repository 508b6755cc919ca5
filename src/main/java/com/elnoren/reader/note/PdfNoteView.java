/*
 * Keeps the current pdf page's highlights and notes in a list. delete removes the given object
 * (HighLightInfo keeps Object equality) and deleteAll removes every entry; both then request a
 * redraw.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.View;

import com.elnoren.reader.document.HighLightInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * pdf 页面上的文字标注层：当前页的高亮与批注标记
 */
public class PdfNoteView extends View {

	private List<HighLightInfo> mHighLights = new ArrayList<HighLightInfo>();

	public PdfNoteView(Context context) {
		super(context);
	}

	public void delete(HighLightInfo hli) {
		mHighLights.remove(hli);
		invalidate();
	}

	public void deleteAll() {
		mHighLights.clear();
		invalidate();
	}
}
