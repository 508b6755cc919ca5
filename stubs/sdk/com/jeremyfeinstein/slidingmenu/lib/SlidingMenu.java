/*
 * Replaces the library's animated, draggable menu with an instant jump: slide sets both
 * containers' translations straight to their end values, where the library scrolls them over time
 * and follows the user's swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the open-source SlidingMenu library (jfeinstein10/SlidingMenu, not published on Maven Central).
 * Written from its callers (com.gartetor.ui.SlidingActivity, MainActivity): a menu view lies behind the content
 * view; toggle() slides the content aside to show the menu (leaving behindOffset pixels of it visible) and back.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		public void onOpened();
	}

	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private int mode = LEFT;
	private int behindOffset;
	private float behindScrollScale = 0.33f;
	private boolean fadeEnabled;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuContainer = new FrameLayout(context);
		contentContainer = new FrameLayout(context);
		addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer.setVisibility(View.INVISIBLE);
	}

	/** The menu (behind) view. */
	public View getMenu() {
		return menuContainer.getChildCount() > 0 ? menuContainer.getChildAt(0) : menuContainer;
	}

	public void setMenu(View view) {
		menuContainer.removeAllViews();
		menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		contentContainer.removeAllViews();
		contentContainer.addView(view, params == null
				? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) : params);
	}

	public ViewGroup getContentContainer() {
		return contentContainer;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		if (menuShowing) {
			slide(true);
		}
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	/**
	 * Empty here, while the library draws a shadow at the content's edge.
	 */
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!menuShowing) {
			menuShowing = true;
			slide(true);
			// Runs at once here, not after an opening animation as in the library.
			if (onOpenedListener != null) {
				onOpenedListener.onOpened();
			}
		}
	}

	public void showContent() {
		if (menuShowing) {
			menuShowing = false;
			slide(false);
		}
	}

	/** Shows the menu if the content is showing, and the content if the menu is. */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slide(boolean open) {
		int menuWidth = Math.max(0, getWidth() - behindOffset);
		menuContainer.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		float x = open ? (mode == RIGHT ? -menuWidth : menuWidth) : 0;
		contentContainer.setTranslationX(x);
		menuContainer.setTranslationX(open ? 0 : (mode == RIGHT ? menuWidth : -menuWidth) * behindScrollScale);
		if (fadeEnabled) {
			menuContainer.setAlpha(open ? 1f : 1f - fadeDegree);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && menuShowing) {
			slide(true);
		}
	}
}
