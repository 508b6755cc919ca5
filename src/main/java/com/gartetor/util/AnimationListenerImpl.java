/*
 * A no-op AnimationListener, so callers can subclass it and override only the callbacks they need.
 */
package com.gartetor.util;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * AnimationListener 的空实现，按需覆盖
 */
public class AnimationListenerImpl implements AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
