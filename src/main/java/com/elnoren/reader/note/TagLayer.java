/*
 * Shows one text note as a child view of a NoteContainer, with the note text capped at three
 * lines. init stores the page-space position and size and adds the view. onChange places it for
 * the current zoom and offset, and delete removes the backing XML element and returns the view to
 * the container's pool.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.w3c.dom.Element;

/**
 * 页上的一个批注：批注标记与内容，坐标为笔记文件中的页面坐标
 */
public class TagLayer extends LinearLayout implements INoteLayer {

	public String mStr;

	public TextView mTagStr;

	public Element mXmlParent;

	public Element mXmlSelf;

	private float mX, mY, mW, mH;

	private NoteContainer mContainer;

	public TagLayer(Context context) {
		super(context);
		mTagStr = new TextView(context);
		mTagStr.setMaxLines(3);
		addView(mTagStr);
	}

	public void init(float sx, float sy, float ex, float ey, float zoom, String content, NoteContainer container,
			NotePopViewContainer popViewContainer, NoteView noteView) {
		mX = sx;
		mY = sy;
		mW = ex - sx;
		mH = ey - sy;
		mStr = content;
		mTagStr.setText(content);
		mContainer = container;
		if (getParent() == null && container != null) {
			container.addView(this);
		}
	}

	public void onChange(float zoom, int offsetX, int offsetY) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Only the position is scaled by zoom. The minimum size uses the unscaled page-space width
		// and height, and WRAP_CONTENT lets the text grow the view.
		lp.leftMargin = (int) (mX * zoom) + offsetX;
		lp.topMargin = (int) (mY * zoom) + offsetY;
		setMinimumWidth((int) mW);
		setMinimumHeight((int) mH);
		setLayoutParams(lp);
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void delete() {
		if (mXmlParent != null && mXmlSelf != null && mXmlSelf.getParentNode() == mXmlParent) {
			mXmlParent.removeChild(mXmlSelf);
		}
		if (mContainer != null) {
			mContainer.release(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setNormalBg() {
		// Color 0 is fully transparent, which clears the selection tint.
		setBackgroundColor(0);
	}

	@Override
	public void setSelected(boolean flag) {
		super.setSelected(flag);
	}

	@Override
	public void setSelectedBg() {
		setBackgroundColor(0x303399ff);
	}

	@Override
	public void setPenWidth(int penWidth) {
	}

	@Override
	public void setColor(int colorPen) {
		// Forces full opacity for the text color, while the XML attribute keeps only the low 24
		// color bits.
		mTagStr.setTextColor(0xff000000 | colorPen);
		if (mXmlSelf != null) {
			mXmlSelf.setAttribute("Color", String.valueOf(colorPen & 0xffffff));
		}
	}
}
