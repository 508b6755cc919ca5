/*
 * Draws one line, highlight rectangle or free-hand stroke annotation as a child view of a
 * NoteContainer. init stores the normalized page-space rectangle and adds the view. onChange must
 * then size and place it for the current zoom and offset before onDraw paints in view-local
 * coordinates. delete removes the backing XML element and hands the view back to the container's
 * pool.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.w3c.dom.Element;

/**
 * 页上的一个标注层：mStyle 3 直线，4 高亮，5 自由线。坐标为笔记文件中的页面坐标，按页面缩放显示。
 */
public class NoteLayer extends View implements INoteLayer {

	public int mStyle;

	public Element mXmlParent;

	public Element mXmlSelf;

	private RectF mRect = new RectF();

	private Paint mPaint = new Paint();

	private LiberalLine mLiberalLine;

	private NoteContainer mContainer;

	private float mZoom = 1.0f;

	private boolean mSelected;

	public NoteLayer(Context context) {
		super(context);
	}

	public void init(float sx, float sy, float ex, float ey, NoteView noteView, Paint paint, NoteContainer container,
			NotePopViewContainer popViewContainer) {
		// Normalizes the corners so width and height are never negative, whichever way the stroke
		// was drawn.
		mRect.set(Math.min(sx, ex), Math.min(sy, ey), Math.max(sx, ex), Math.max(sy, ey));
		// Copies the paint so that later setColor or setPenWidth calls change only this layer.
		mPaint = new Paint(paint);
		mContainer = container;
		mSelected = false;
		if (getParent() == null && container != null) {
			container.addView(this);
		}
	}

	public void setmLiberalLine(LiberalLine liberalLine) {
		mLiberalLine = liberalLine;
	}

	/** 页面缩放或移动后重新定位 */
	public void onChange(float zoom, int offsetX, int offsetY) {
		mZoom = zoom;
		// The stroke width pads every side so thick strokes are not clipped. For example, a 100x20
		// rect at zoom 2 with stroke width 4 gets a 209x49 view placed 4 px up and left of the
		// scaled corner.
		float pad = mPaint.getStrokeWidth();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (mRect.width() * zoom + 2 * pad) + 1,
				(int) (mRect.height() * zoom + 2 * pad) + 1);
		lp.leftMargin = (int) (mRect.left * zoom - pad) + offsetX;
		lp.topMargin = (int) (mRect.top * zoom - pad) + offsetY;
		setLayoutParams(lp);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = mPaint.getStrokeWidth();
		float w = mRect.width() * mZoom;
		float h = mRect.height() * mZoom;
		if (mStyle == 3) {
			canvas.drawLine(pad, pad, pad + w, pad + h, mPaint);
		} else if (mStyle == 4) {
			canvas.drawRect(pad, pad, pad + w, pad + h, mPaint);
		} else if (mStyle == 5 && mLiberalLine != null) {
			canvas.save();
			// Shifts the canvas so free-hand points, which are kept in page space, land inside
			// this padded view.
			canvas.translate(pad - mRect.left * mZoom, pad - mRect.top * mZoom);
			mLiberalLine.drawPoints2(canvas, mPaint, mLiberalLine.getmPoints(), mZoom);
			canvas.restore();
		}
		if (mSelected) {
			Paint frame = new Paint();
			frame.setStyle(Paint.Style.STROKE);
			frame.setColor(0xff3399ff);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, frame);
		}
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** 删除标注：从笔记文件的页节点中删掉，并从页上移除 */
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
		// Touches are consumed only while the layer is selected; otherwise they fall through to
		// the views beneath.
		return mSelected && super.onTouchEvent(event);
	}

	@Override
	public void setNormalBg() {
		mSelected = false;
		invalidate();
	}

	@Override
	public void setSelected(boolean flag) {
		mSelected = flag;
		invalidate();
	}

	@Override
	public void setSelectedBg() {
		mSelected = true;
		invalidate();
	}

	@Override
	public void setPenWidth(int penWidth) {
		mPaint.setStrokeWidth(penWidth);
		if (mXmlSelf != null) {
			mXmlSelf.setAttribute("PenWidth", String.valueOf(penWidth));
		}
		invalidate();
	}

	@Override
	public void setColor(int colorPen) {
		mPaint.setColor(colorPen);
		invalidate();
	}
}
