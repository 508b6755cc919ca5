/*
 * Draws the drawable through a matrix built from two parts: baseMatrix fits the whole image
 * centred in the view, and suppMatrix holds the user's zoom and pan. Pinches and double taps
 * change suppMatrix, and drags move it only while zoomed in. Every change goes through
 * applyMatrix, which rebuilds drawMatrix and clamps the position. Setting a new image resets the
 * zoom, and a size change refits the base.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片视图：图片适应视图居中显示，双指缩放（1 到 4 倍），双击放大 2 倍/还原，
 * 放大后可拖动查看；未放大时的拖动交给父视图（如 ScrollView）。
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 适应视图的基础变换、用户缩放拖动的变换，两者相乘即显示的变换 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Its x scale is the zoom factor, where 1 means fitted.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The new scale is clamped to 1..4 and only the remaining factor is applied. At
				// 3.5 with a factor of 1.5, the target 5.25 becomes 4, so the matrix is scaled by
				// 4/3.5, about 1.14, around the focus point.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep the gesture, so it still
				// reports double taps and scrolls.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，此时成员尚未初始化
		if (suppMatrix != null) {
			suppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		suppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		suppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		if (getParent() != null) {
			// The parent may take the touch only while the image is unzoomed and one finger is
			// down, so a ScrollView can still scroll the page.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || ev.getPointerCount() > 1);
		}
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Reads only the x scale, which equals the zoom as long as suppMatrix holds only uniform
		// scales and translations.
		return values[Matrix.MSCALE_X];
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Before layout the view size is 0, so the fit waits for onSizeChanged.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		baseMatrix.setRectToRect(rect, viewRect, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/** 限制拖动范围（图片小于视图时居中，大于时不露出边外空白）后显示 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = fit(rect.left, rect.right, getWidth());
		float dy = fit(rect.top, rect.bottom, getHeight());
		// The correction is also added to suppMatrix, so later gestures start from the clamped
		// position.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}

	private static float fit(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			// An image shorter than the view is centred. With size 100, start 10 and end 70, the
			// shift is (100 - 60) / 2 - 10 = 10, which places it at 20..80.
			return (size - length) / 2 - start;
		}
		// An image longer than the view has any gap at an edge closed. Start 20, end 220 and size
		// 100 give -20, which puts the left edge at 0.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
