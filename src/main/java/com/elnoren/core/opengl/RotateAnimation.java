/*
 * Animates a shape's rotation angles linearly from a start triple to an end triple. With the
 * three-argument constructor, initialize takes the start from the target's current rx, ry and rz;
 * the six-argument form fixes the start up front.
 */
package com.elnoren.core.opengl;

public class RotateAnimation extends Animation {

	private float rx, ry, rz;

	private float _rx, _ry, _rz;

	private boolean hasState;

	public RotateAnimation(float rx, float ry, float rz) {
		super();
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
	}

	public RotateAnimation(float _rx, float _ry, float _rz, float rx, float ry,
			float rz) {
		super();
		this._rx = _rx;
		this._ry = _ry;
		this._rz = _rz;
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
		this.hasState = true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, GLShape target) {
		// Start 0 and end 90 at time 0.5 give 45.
		target.rx = _rx + (rx - _rx) * interpolatedTime;
		target.ry = _ry + (ry - _ry) * interpolatedTime;
		target.rz = _rz + (rz - _rz) * interpolatedTime;
	}

	@Override
	public void initialize(GLShape target) {
		super.initialize(target);
		if (!hasState) {
			_rx = target.rx;
			_ry = target.ry;
			_rz = target.rz;
		}
	}

}
