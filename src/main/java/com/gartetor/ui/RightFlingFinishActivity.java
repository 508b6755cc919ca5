/*
 * Base activity that finishes itself on a rightward fling. onCreate installs a GestureDetector
 * whose listener calls AnimationHelper.finishWithAnimation, and dispatchTouchEvent offers every
 * touch to that detector before normal dispatch. Both finish and back use the scale_in_left and
 * slide_out_right transitions, which Res resolves by name.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

public class RightFlingFinishActivity extends DefaultActivity {

	/**
	 * Set in onCreate and dereferenced on every touch, so a replacement passed to
	 * setGestureDetector must not be null.
	 */
	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setGestureDetector(new GestureDetector(this,
				new MyGestureListener(this) {
					@Override
					public void onFling2RightDetected() {
						AnimationHelper
								.finishWithAnimation(RightFlingFinishActivity.this);
					}
				}));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, dispatch stops here and child views
		// never receive it.
		if (getGestureDetector().onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the resolved animations apply to the closing
		// transition.
		overridePendingTransition(
				Res.getResourceId(RightFlingFinishActivity.this, "anim",
						"scale_in_left"),
				Res.getResourceId(RightFlingFinishActivity.this, "anim",
						"slide_out_right"));
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(
				Res.getResourceId(RightFlingFinishActivity.this, "anim",
						"scale_in_left"),
				Res.getResourceId(RightFlingFinishActivity.this, "anim",
						"slide_out_right"));
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
}
