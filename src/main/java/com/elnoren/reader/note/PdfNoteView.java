package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elnoren.reader.document.HighLightInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * pdf 页面上的文字标注层：按页面缩放画出当前页的高亮与批注标记
 */
public class PdfNoteView extends View {

	private List<HighLightInfo> mHighLights = new ArrayList<HighLightInfo>();

	private float mZoom = 1.0f;

	private float mOffsetX, mOffsetY;

	private Paint mPaint = new Paint();

	public PdfNoteView(Context context) {
		super(context);
	}

	/** 当前页的标注与页面的位置、缩放 */
	public void setHighLights(List<HighLightInfo> list, float zoom, float offsetX, float offsetY) {
		mHighLights = list == null ? new ArrayList<HighLightInfo>() : new ArrayList<HighLightInfo>(list);
		mZoom = zoom;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		invalidate();
	}

	public void delete(HighLightInfo hli) {
		mHighLights.remove(hli);
		invalidate();
	}

	public void deleteAll() {
		mHighLights.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (HighLightInfo hl : mHighLights) {
			float l = mOffsetX + hl.startX * mZoom;
			float t = mOffsetY + hl.startY * mZoom;
			float r = mOffsetX + hl.endX * mZoom;
			float b = mOffsetY + hl.endY * mZoom;
			mPaint.setColor(hl.color);
			if (hl.noteType == 2) {
				mPaint.setStyle(Paint.Style.STROKE);
				canvas.drawLine(l, b, r, b, mPaint);
			} else {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(l, t, r, b, mPaint);
			}
		}
	}
}
