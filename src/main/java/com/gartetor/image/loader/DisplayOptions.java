/*
 * Immutable set of image display settings built through the nested Builder. The builder holds
 * defaults, build copies every field into a DisplayOptions, and the getters read them back. The
 * builder can change only the two cache flags, so built options always have resource ids of 0,
 * null drawables, a delay of 0, and the builder's own BitmapFactory.Options.
 */
package com.gartetor.image.loader;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * 图片显示选项(对应 Universal Image Loader 的 DisplayImageOptions)
 */
public class DisplayOptions {
	private final int imageResOnLoading;
	private final int imageResForEmptyUri;
	private final int imageResOnFail;
	private final Drawable imageOnLoading;
	private final Drawable imageForEmptyUri;
	private final Drawable imageOnFail;
	private final boolean cacheInMemory;
	private final boolean cacheOnDisk;
	private final int delayBeforeLoading;
	private final BitmapFactory.Options decodingOptions;

	/**
	 * Copying the fields means later builder calls don't change options already built.
	 * decodingOptions is the one exception: it is shared by reference with the builder.
	 */
	private DisplayOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		imageOnLoading = builder.imageOnLoading;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		delayBeforeLoading = builder.delayBeforeLoading;
		decodingOptions = builder.decodingOptions;
	}

	public int getImageResOnLoading() {
		return imageResOnLoading;
	}

	public int getImageResForEmptyUri() {
		return imageResForEmptyUri;
	}

	public int getImageResOnFail() {
		return imageResOnFail;
	}

	public Drawable getImageOnLoading() {
		return imageOnLoading;
	}

	public Drawable getImageForEmptyUri() {
		return imageForEmptyUri;
	}

	public Drawable getImageOnFail() {
		return imageOnFail;
	}

	public boolean isCacheInMemory() {
		return cacheInMemory;
	}

	public boolean isCacheOnDisk() {
		return cacheOnDisk;
	}

	public int getDelayBeforeLoading() {
		return delayBeforeLoading;
	}

	public BitmapFactory.Options getDecodingOptions() {
		return decodingOptions;
	}

	public static class Builder {
		private int imageResOnLoading = 0;
		private int imageResForEmptyUri = 0;
		private int imageResOnFail = 0;
		private Drawable imageOnLoading = null;
		private Drawable imageForEmptyUri = null;
		private Drawable imageOnFail = null;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisk = false;
		private int delayBeforeLoading = 0;
		/**
		 * Each builder creates its own Options object, and every DisplayOptions built from that
		 * builder shares it.
		 */
		private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/**
		 * Can be called more than once; each call takes a snapshot of the builder's current
		 * values.
		 */
		public DisplayOptions build() {
			return new DisplayOptions(this);
		}
	}
}
