/*
 * FragmentActivity counterpart of the fling-to-finish base: onCreate builds a GestureDetector
 * whose right-fling callback calls AnimationHelper.finishWithAnimation on this activity.
 * dispatchTouchEvent gives the detector first claim on every touch. finish and back both apply the
 * scale_in_left and slide_out_right animations, which are looked up by name through Res.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

public class RightFlingFinishFragmentActivity extends DefaultFragmentActivity {

	/**
	 * Created in onCreate; dispatchTouchEvent calls it unconditionally, so it must stay non-null
	 * once set.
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
								.finishWithAnimation(RightFlingFinishFragmentActivity.this);
					}
				}));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A gesture the detector handles is consumed here and never reaches fragments or child
		// views.
		if (getGestureDetector().onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(
				Res.getResourceId(RightFlingFinishFragmentActivity.this, "anim",
						"scale_in_left"),
				Res.getResourceId(RightFlingFinishFragmentActivity.this, "anim",
						"slide_out_right"));
	}
	
	@Override
	public void finish() {
		super.finish();
		// The pending transition is set just after super.finish so this exit uses the named
		// animations.
		overridePendingTransition(
				Res.getResourceId(RightFlingFinishFragmentActivity.this, "anim",
						"scale_in_left"),
				Res.getResourceId(RightFlingFinishFragmentActivity.this, "anim",
						"slide_out_right"));
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
}
