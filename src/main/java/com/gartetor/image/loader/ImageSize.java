/*
 * Width and height pair that scaleDown shrinks in place; rotation is always 0.
 */
package com.gartetor.image.loader;

/**
 * 图片尺寸(对应 Universal Image Loader 的 ImageSize)
 */
public class ImageSize {
	private int width;
	private int height;
	private final int rotation = 0;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * 宽高都缩小为 1/sampleSize (在本对象上修改)
	 */
	public ImageSize scaleDown(int sampleSize) {
		// Integer division truncates. Example: 101x75 scaled by 2 gives 50x37, and a sampleSize of
		// 0 or less leaves the size unchanged.
		if (sampleSize > 0) {
			width = width / sampleSize;
			height = height / sampleSize;
		}
		return this;
	}
}
