/*
 * Animates a shape's scale factors linearly from a start triple to an end triple, and the
 * single-value constructors use one factor for all three axes. Without an explicit start,
 * initialize takes the start from the target's current sx, sy and sz.
 */
package com.elnoren.core.opengl;

public class ScaleAnimation extends Animation {

	private float sx, sy, sz;

	private float _sx, _sy, _sz;

	private boolean hasState;

	public ScaleAnimation(float sx, float sy, float sz) {
		super();
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
	}

	public ScaleAnimation(float _sx, float _sy, float _sz, float sx, float sy,
			float sz) {
		super();
		this._sx = _sx;
		this._sy = _sy;
		this._sz = _sz;
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
		this.hasState = true;
	}

	public ScaleAnimation(float scale) {
		this(scale, scale, scale);
	}

	public ScaleAnimation(float _scale, float scale) {
		this(_scale, _scale, _scale, scale, scale, scale);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, GLShape target) {
		// Start 1 and end 2 at time 0.25 give 1.25.
		target.sx = _sx + (sx - _sx) * interpolatedTime;
		target.sy = _sy + (sy - _sy) * interpolatedTime;
		target.sz = _sz + (sz - _sz) * interpolatedTime;
	}

	@Override
	public void initialize(GLShape target) {
		super.initialize(target);
		if (!hasState) {
			_sx = target.sx;
			_sy = target.sy;
			_sz = target.sz;
		}
	}

}
