/*
 * Animates a view's layout height from its current value to a target that differs by a given
 * distance. On each frame it writes the new height into the view's layout params and requests a
 * layout.
 */
package com.gartetor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BestLibsTranslationAnimation extends Animation {
	private View mAnimationView = null;
	private ViewGroup.LayoutParams mViewLayoutParams = null;
	private int mStart = 0;
	private int mEnd = 0;

	public BestLibsTranslationAnimation(final View v, final int distance) {
		super();
		animationSettings(v, 800, distance);
	}

	public BestLibsTranslationAnimation(final View v, final int durationMillis,
			final int distance) {
		super();
		animationSettings(v, durationMillis, distance);
	}

	private void animationSettings(final View v, final int durationMillis,
			final int distance) {
		setDuration(durationMillis);
		mAnimationView = v;
		mViewLayoutParams = v.getLayoutParams();
		// The height is read once at construction, so it must already be an explicit pixel size.
		mStart = mViewLayoutParams.height;
		// Shrinks when the current height is at least the distance, otherwise grows: height 300
		// with distance 200 ends at 100, while height 150 with distance 200 ends at 350.
		mEnd = mStart >= distance ? mStart - distance : mStart + distance;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.height = mStart
					+ (int) ((mEnd - mStart) * interpolatedTime);
			mAnimationView.requestLayout();
		} else {
			// The final frame assigns mEnd exactly, so rounding in the intermediate int casts
			// cannot leave the view short of its target.
			mViewLayoutParams.height = mEnd;
			mAnimationView.requestLayout();
		}
	}

}
