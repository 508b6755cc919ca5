/*
 * Moves a shape linearly from a start position to an end position by writing the target's x, y and
 * z on each step. If no start was given, initialize takes it from the target's originPoint.
 */
package com.elnoren.core.opengl;

public class TranslateAnimation extends Animation {

	private float x, y, z;

	private float _x, _y, _z;

	private boolean hasState;

	public TranslateAnimation(float x, float y, float z) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public TranslateAnimation(float _x, float _y, float _z, float x, float y,
			float z) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this._x = _x;
		this._y = _y;
		this._z = _z;
		this.hasState = true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, GLShape target) {
		// Start 0 and end 10 at time 0.3 give 3.
		target.x = _x + (x - _x) * interpolatedTime;
		target.y = _y + (y - _y) * interpolatedTime;
		target.z = _z + (z - _z) * interpolatedTime;
	}

	@Override
	public void initialize(GLShape target) {
		super.initialize(target);
		if (!hasState) {
			_x = target.originPoint.x;
			_y = target.originPoint.y;
			_z = target.originPoint.z;
		}
	}

}
