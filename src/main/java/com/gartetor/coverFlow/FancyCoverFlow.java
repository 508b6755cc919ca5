/*
 * A Gallery that gives each child cover-flow effects based on how far its center lies from the
 * gallery center, measured in child widths and clamped to -1..1. getOffset provides that distance;
 * getChildStaticTransformation turns it into alpha, Y-axis rotation and scale, and drawChild turns
 * it into desaturation through an offscreen layer. Each effect scales linearly from none at the
 * center to the configured "unselected" value one item away. With the defaults (alpha, saturation
 * and scale 1, rotation 0) no effect is visible until the setters are called. A fling moves
 * exactly one item.
 */
package com.gartetor.coverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面轮换（Cover Flow）：在 Gallery 上按各项离中心的远近（一项宽度内由 0 到 1）
 * 绕 Y 轴旋转（最大 maxRotation 度）、缩小（到 unselectedScale，缩放中心在项高度的
 * scaleDownGravity 处）、变透明（到 unselectedAlpha）、降低饱和度（到 unselectedSaturation）。
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;

	/**
	 * Camera, matrix and paint are shared by all children and reused on every frame, so each use
	 * must reset or overwrite them.
	 */
	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, Gallery would not call getChildStaticTransformation for the children.
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// Also passed to Gallery, which keeps its own unselected alpha.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/** 快速滑动一次切换一项 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling velocity is turned into a single D-pad step: a positive velocityX, a rightward
		// swipe, goes to the previous item, and the fling speed does not matter.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	/** 项中心偏离 Gallery 中心的距离，以项宽为单位，限制在 -1 到 1 */
	private float getOffset(View child) {
		// Center of the content area between the paddings.
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Example: a 1000px gallery with no padding has center 500; a 200px child at left 650 has
		// center 750, so the offset is 250/200 = 1.25, clamped to 1. Math.max avoids dividing by
		// zero before layout.
		float offset = (childCenter - center) / (float) Math.max(1, child.getWidth());
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float offset = getOffset(child);
		float amount = Math.abs(offset);
		float width = child.getWidth();
		float height = child.getHeight();

		// Clears the values left over from the previous child.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Example: with unselectedAlpha 0.4 and amount 0.5, alpha is 1 - 0.6*0.5 = 0.7.
		t.setAlpha(1f - (1f - unselectedAlpha) * amount);

		Matrix matrix = t.getMatrix();
		// save and restore keep each child's rotation from adding to the rotation of the child
		// drawn before it on the shared Camera.
		camera.save();
		// The sign flips with the side, so items on the right and left turn opposite ways; at
		// offset 1 with maxRotation 60 this rotates by -60 degrees.
		camera.rotateY(-offset * maxRotation);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the rotation pivot from the top-left corner to the child's center.
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postTranslate(width / 2, height / 2);

		float scale = 1f - (1f - unselectedScale) * amount;
		// The pivot height is height * scaleDownGravity: 0.5 shrinks toward the middle, 1 keeps
		// the bottom edge fixed.
		matrix.postScale(scale, scale, width / 2, height * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - (1f - unselectedSaturation) * Math.abs(getOffset(child));
		// A fully saturated child skips the offscreen layer, which costs more to draw.
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		// A new filter is built because the filter takes the matrix values at the time it is
		// created.
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The child draws into a layer, and the paint's color filter is applied to the whole layer
		// when restoreToCount composites it back.
		int saveCount = canvas.saveLayer(null, saturationPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saveCount);
		return more;
	}
}
