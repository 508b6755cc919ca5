/*
 * Base for animations on a GLShape: initialize stores the target, then subclasses change it for
 * each interpolated time from 0.0 to 1.0.
 */
package com.elnoren.core.opengl;

/**
 * 作用在GLShape上的动画，子类按插值时间修改图形状态
 */
public abstract class Animation {

	protected GLShape target;

	/**
	 * 动画开始前调用，子类在此读取图形的初始状态
	 */
	public void initialize(GLShape target) {
		this.target = target;
	}

	/**
	 * @param interpolatedTime 0.0 ~ 1.0
	 */
	protected abstract void applyTransformation(float interpolatedTime, GLShape target);
}
