/*
 * Frame layout that keeps one current child and replaces it with a slide. The new view is moved
 * here and brought to the front, and the old one is removed once its out animation ends. Callers
 * may supply animations through AnimationConfiger; missing ones fall back to a 300 ms slide across
 * the parent width. onPause and onResume set a flag that skips animation.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 视图切换器：每次显示一个视图，切换时新视图滑入、旧视图滑出（下一页从右侧进入，上一页从左侧进入）
 */
public class GLViewSwitcher extends FrameLayout {

	/** 切换动画的配置 */
	public interface AnimationConfiger {
		/** @param next true:下一页 false:上一页 */
		Animation getInAnimation(boolean next);

		/**
		 * Either method may return null; switchTo then uses the default slide for that side.
		 */
		Animation getOutAnimation(boolean next);
	}

	private static final long DURATION = 300;

	private View currentView;

	private boolean isPaused = false;

	public GLViewSwitcher(Context context) {
		super(context);
	}

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean showNext(View view, AnimationConfiger configer) {
		return switchTo(view, configer, true);
	}

	public boolean showPrevious(View view) {
		return showPrevious(view, null);
	}

	public boolean showPrevious(View view, AnimationConfiger configer) {
		return switchTo(view, configer, false);
	}

	public void onPause() {
		isPaused = true;
	}

	public void onResume() {
		isPaused = false;
	}

	private boolean switchTo(View view, AnimationConfiger configer, boolean next) {
		if (view == null || view == currentView) {
			return false;
		}
		final View oldView = currentView;
		// A view owned by another parent is detached first, since a view may have only one parent.
		if (view.getParent() != this) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		currentView = view;

		if (oldView == null) {
			return true;
		}
		// When paused or not yet attached to a window, the old view is dropped at once without
		// animation.
		if (isPaused || getWindowToken() == null) {
			removeView(oldView);
			return true;
		}

		Animation in = configer != null ? configer.getInAnimation(next) : null;
		Animation out = configer != null ? configer.getOutAnimation(next) : null;
		// Default for next: in from 1 to 0 parent widths, entering from the right edge, and out
		// from 0 to -1; previous mirrors the signs.
		if (in == null) {
			in = createAnimation(next ? 1f : -1f, 0f);
		}
		if (out == null) {
			out = createAnimation(0f, next ? -1f : 1f);
		}
		// This replaces any listener already set on a configer-supplied out animation.
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted rather than done inside the callback, and it is skipped if the
				// old view became current again before the animation ended.
				post(new Runnable() {
					@Override
					public void run() {
						if (oldView != currentView) {
							removeView(oldView);
						}
					}
				});
			}
		});
		view.startAnimation(in);
		oldView.startAnimation(out);
		return true;
	}

	private static Animation createAnimation(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
