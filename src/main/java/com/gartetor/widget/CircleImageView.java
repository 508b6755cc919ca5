/*
 * Draws the normal ImageView content clipped to the largest circle centred in the view.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的 ImageView（头像用）：图片裁成视图内切圆。
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		clipPath.reset();
		// The radius is half the shorter side, so a 100x60 view clips to a circle of radius 30
		// centred at (50, 30).
		clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// Saving and restoring keeps the clip from affecting anything drawn on this canvas
		// afterwards.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
