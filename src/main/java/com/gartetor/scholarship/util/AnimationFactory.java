/*
 * Builds 800 ms move animations whose coordinates are fractions of the animated view's own size,
 * so 1.0 means one full width or height. Each named helper passes fixed start and end points to
 * the general builder, sliding a view in from an edge or out to an edge along a single axis.
 */
package com.gartetor.scholarship.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	/**
	 * Takes the X start, X end, Y start and Y end in that order, all measured relative to the view
	 * itself; for example, (0, 0, -1, 0) starts the view one full height above its place and ends
	 * it at its place.
	 */
	public static Animation getMoveTranslateAnimation(float fromValueX, float toValueX, float fromeValueY, float toValueY) {
		Animation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromValueX,
				Animation.RELATIVE_TO_SELF, toValueX, Animation.RELATIVE_TO_SELF, fromeValueY,
				Animation.RELATIVE_TO_SELF, toValueY);
		// Every animation from this class runs for 800 milliseconds, because each helper goes
		// through this builder.
		moveAnimation.setDuration(800);
		return moveAnimation;
	}
	
	public static Animation getMoveToBottomAnimation() {
		return getMoveTranslateAnimation(0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	public static Animation getMoveFromTopAnimation() {
		return getMoveTranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
	}
	
	public static Animation getMoveToTopAnimation() {
		return getMoveTranslateAnimation(0.0f, 0.0f, 0.0f, -1.0f);
	}
	
	public static Animation getMoveFromBottomAnimation() {
		return getMoveTranslateAnimation(0.0f, 0.0f, 1.0f, 0.0f);
	}
	
	public static Animation getMoveFromLeftmAnimation() {
		return getMoveTranslateAnimation(-1.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public static Animation getMoveFromRightAnimation() {
		return getMoveTranslateAnimation(1.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public static Animation getMoveToLeftmAnimation() {
		return getMoveTranslateAnimation(0.0f, -1.0f, 0.0f, 0.0f);
	}
	
	public static Animation getMoveToRightAnimation() {
		return getMoveTranslateAnimation(0.0f, 1.0f, 0.0f, 0.0f);
	}

}
