/*
 * Holds the mutable position, rotation and scale that animations change; scale starts at 1 on
 * every axis and originPoint at the coordinate origin.
 */
package com.elnoren.core.opengl;

/**
 * OpenGL图形的位置、旋转和缩放状态，由Animation修改
 */
public class GLShape {

	/** 三维坐标点 */
	public static class Point {
		public float x, y, z;

		public Point() {
		}

		public Point(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/** 初始位置 */
	public Point originPoint = new Point();

	/** 当前位置 */
	public float x, y, z;

	/** 旋转角度 */
	public float rx, ry, rz;

	/** 缩放比例 */
	public float sx = 1f, sy = 1f, sz = 1f;
}
