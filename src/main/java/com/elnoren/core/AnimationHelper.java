/*
 * Maps an animation type code to the pair of animation resources used for a page transition, with
 * one lookup for opening a new page and one for closing it. Callers read the code from an intent
 * extra keyed by ANIM_TYPE and pass the pair's enter and exit ids to the platform's transition
 * override. An unknown code yields null, which means no custom transition.
 */
package com.elnoren.core;

/**
 * 页面间切换所使用的动画
 */
public class AnimationHelper {
	
	/**
	 * 左右切换页面
	 */
	public static final int SLIDE_LEFT_RIGHT = 0x1;
	
	/**
	 * 右侧滑入、左侧缩放退出
	 */
	public static final int SCALE_SLIDE_RIGHT = 0x2;
	
	/**
	 * 底部滑上来的样式
	 */
	public static final int HOLD_SLIDE_BOTTOM = 0x3;
	
	/**
	 * 指定使用透明度变化的方法
	 */
	public static final int HOLD_ALPHA = 0x4;
	
	/**
	 * Intent extra key under which the type code travels; readers use -1 as the default, which
	 * matches no code.
	 */
	public static final String ANIM_TYPE = "animType";

	/**
	 * 获取进入动画，在使用启动新的Activity或者Fragment的时候使用。
	 * @param animType
	 * @return
	 */
	public static AnimPair obtainEnterAnim(int animType) {
		if (animType == SLIDE_LEFT_RIGHT) {
			return new AnimPair(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (animType == SCALE_SLIDE_RIGHT) {
			return new AnimPair(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (animType == HOLD_SLIDE_BOTTOM) {
			return new AnimPair(R.anim.slide_in_bottom, R.anim.hold);
		} else if (animType == HOLD_ALPHA) {
			return new AnimPair(R.anim.alpha_in, R.anim.hold);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取关闭动画，在使用finish关闭Activity或者Fragment的时候使用。
	 * @param animType
	 * @return
	 */
	public static AnimPair obtainExitAnim(int animType) {
		if (animType == SLIDE_LEFT_RIGHT) {
			// Reverse of the SLIDE_LEFT_RIGHT enter pair: the previous page returns from the left
			// while the closing page leaves to the right.
			return new AnimPair(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (animType == SCALE_SLIDE_RIGHT) {
			return new AnimPair(R.anim.scale_in_left, R.anim.slide_out_right);
		} else if (animType == HOLD_SLIDE_BOTTOM) {
			return new AnimPair(R.anim.hold, R.anim.slide_out_bottom);
		} else if (animType == HOLD_ALPHA) {
			return new AnimPair(R.anim.alpha_out, R.anim.hold);
		} else {
			return null;
		}
	}

	public static class AnimPair {
		
		public int enter;
		public int exit;
		
		public AnimPair(int enter, int exit) {
			this.enter = enter;
			this.exit = exit;
		}
	}
}
