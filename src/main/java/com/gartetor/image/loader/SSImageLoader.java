/*
 * Wraps the shared Universal Image Loader instance behind one lazily created singleton, so callers
 * work with this package's own option, size, listener and error types. Each public method converts
 * its arguments through the private converters at the bottom of the class and then calls the
 * matching library method. Every converter turns null into null. Display and async load methods
 * return at once and report back through the converted listeners, while the sync methods block and
 * return the bitmap. The local-file loaders check the path first and build a file URI before
 * calling the library.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.util.TextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class SSImageLoader {

	/**
	 * Taken from ImageLoader.getInstance(), the library's own shared instance, so all wrappers act
	 * on one loader and its configuration.
	 */
	private ImageLoader mImageLoader;

	private static SSImageLoader sImageLoader;

	private SSImageLoader() {
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create two
	 * wrappers; the check and the assignment happen under the class lock.
	 */
	public synchronized static SSImageLoader getInstance() {
		if (sImageLoader == null) {
			sImageLoader = new SSImageLoader();
		}
		return sImageLoader;
	}

	/**
	 * Protected rather than private so that PauseLoadingOnScrollListener in the same package can
	 * hand the raw loader to the library's scroll listener.
	 */
	protected ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public void displayImage(String uri, ImageView imageView) {
		mImageLoader.displayImage(uri, imageView);
	}

	public void displayImage(String uri, ImageView imageView,
			DisplayOptions displayOptions) {

		// A null displayOptions converts to null, leaving the choice of options to the library.
		mImageLoader.displayImage(uri, imageView,
				displayOptions2DisplayImageOptions(displayOptions));
	}

	public void displayImage(String uri, ImageView imageView,
			DisplayOptions displayOptions,
			OnLoadingListener onLoadingListener,
			OnProgressUpdateListener onProgressUpdateListener) {

		// Null listeners convert to null, so the library simply gets no callback for that part.
		mImageLoader.displayImage(uri, imageView,
				displayOptions2DisplayImageOptions(displayOptions),
				onLoadingListener2ImageLoadingListener(onLoadingListener),
				onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	public Bitmap loadImageSync(java.lang.String uri) {
		return mImageLoader.loadImageSync(uri);
	}

	public Bitmap loadImageSync(java.lang.String uri,
			ImageSize imageSize) {
		return mImageLoader.loadImageSync(uri,
				ssImageSize2ImageSize(imageSize));
	}

	public Bitmap loadImageSync(java.lang.String uri,
			DisplayOptions displayOptions) {
		return mImageLoader.loadImageSync(uri,
				displayOptions2DisplayImageOptions(displayOptions));
	}

	public Bitmap loadImageSync(java.lang.String uri,
			ImageSize imageSize,
			DisplayOptions displayOptions) {
		return mImageLoader.loadImageSync(uri,
				ssImageSize2ImageSize(imageSize),
				displayOptions2DisplayImageOptions(displayOptions));
	}

	public Bitmap loadLocalImageSync(String path) {
		Bitmap bmp = null;
		if (!TextUtils.isBlank(path)) {
			File bmpFile = new File(path);
			if (bmpFile.exists()) {
				bmp = mImageLoader.loadImageSync(Uri.fromFile(bmpFile)
						.toString());
			}
		}
		return bmp;
	}

	public Bitmap loadLocalImageSync(String path,
			ImageSize imageSize) {
		Bitmap bmp = null;
		if (!TextUtils.isBlank(path)) {
			File bmpFile = new File(path);
			if (bmpFile.exists()) {
				bmp = mImageLoader.loadImageSync(Uri.fromFile(bmpFile)
						.toString(), ssImageSize2ImageSize(imageSize));
			}
		}
		return bmp;
	}

	public Bitmap loadLocalImageSync(String path,
			DisplayOptions displayOptions) {
		Bitmap bmp = null;
		if (!TextUtils.isBlank(path)) {
			File bmpFile = new File(path);
			if (bmpFile.exists()) {
				bmp = mImageLoader.loadImageSync(Uri.fromFile(bmpFile)
						.toString(), displayOptions2DisplayImageOptions(displayOptions));
			}
		}
		return bmp;
	}

	public Bitmap loadLocalImageSync(String path,
			ImageSize imageSize,
			DisplayOptions displayOptions) {
		Bitmap bmp = null;
		if (!TextUtils.isBlank(path)) {
			File bmpFile = new File(path);
			if (bmpFile.exists()) {
				bmp = mImageLoader.loadImageSync(Uri.fromFile(bmpFile)
						.toString(), ssImageSize2ImageSize(imageSize),
						displayOptions2DisplayImageOptions(displayOptions));
			}
		}
		return bmp;
	}

	public void loadImage(String uri,
			OnLoadingListener onLoadingListener) {
		mImageLoader
				.loadImage(uri, onLoadingListener2ImageLoadingListener(onLoadingListener));
	}

	public void loadImage(String uri, DisplayOptions displayOptions,
			OnLoadingListener onLoadingListener) {
		mImageLoader.loadImage(uri, displayOptions2DisplayImageOptions(displayOptions),
				onLoadingListener2ImageLoadingListener(onLoadingListener));
	}

	public void loadImage(String uri, DisplayOptions displayOptions,
			OnLoadingListener onLoadingListener, OnProgressUpdateListener onProgressUpdateListener) {
		// Passes null for the target size because this overload takes no ImageSize, so the size is
		// left to the library.
		mImageLoader.loadImage(uri, null,
				displayOptions2DisplayImageOptions(displayOptions),
				onLoadingListener2ImageLoadingListener(onLoadingListener),
				onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	public void loadImage(String uri,
			ImageSize imageSize, DisplayOptions displayOptions,
			OnLoadingListener onLoadingListener,
			OnProgressUpdateListener onProgressUpdateListener) {
		mImageLoader.loadImage(uri, ssImageSize2ImageSize(imageSize),
				displayOptions2DisplayImageOptions(displayOptions),
				onLoadingListener2ImageLoadingListener(onLoadingListener),
				onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	/**
	 * Each resource-id setter is followed by its drawable setter so that both forms held by
	 * DisplayOptions reach the builder. The remaining fields are copied one to one. A new builder
	 * is made on every call, so no converted options object is shared between calls.
	 */
	private DisplayImageOptions displayOptions2DisplayImageOptions(
			final DisplayOptions displayOptions) {
		if (displayOptions == null) {
			return null;
		}
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(displayOptions.getImageResOnLoading())
				.showImageOnLoading(displayOptions.getImageOnLoading())
				.showImageForEmptyUri(displayOptions.getImageResForEmptyUri())
				.showImageForEmptyUri(displayOptions.getImageForEmptyUri())
				.showImageOnFail(displayOptions.getImageResOnFail())
				.showImageOnFail(displayOptions.getImageOnFail())
				.delayBeforeLoading(displayOptions.getDelayBeforeLoading())
				.decodingOptions(displayOptions.getDecodingOptions())
				.cacheInMemory(displayOptions.isCacheInMemory())
				.cacheOnDisk(displayOptions.isCacheOnDisk()).build();
	}

	private ImageLoadingListener onLoadingListener2ImageLoadingListener(
			final OnLoadingListener onLoadingListener) {
		if (onLoadingListener == null) {
			return null;
		}
		// The anonymous listener closes over the caller's listener and forwards each of the four
		// library callbacks to its counterpart, converting only the failure reason.
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				onLoadingListener.onStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				onLoadingListener.onFailed(imageUri, view, failReason2loadingException(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				onLoadingListener.onComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				onLoadingListener.onCancelled(imageUri, view);
			}

		};
	}

	private ImageLoadingProgressListener onProgressUpdateListener2ImageLoadingProgressListener(
			final OnProgressUpdateListener onProgressUpdateListener) {
		if (onProgressUpdateListener == null) {
			return null;
		}
		return new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
				// current and total are passed through unchanged, so working out any percentage is
				// left to the callee.
				onProgressUpdateListener.onUpdate(imageUri, view, current, total);
			}
		};
	}

	private LoadingException failReason2loadingException(
			FailReason failReason) {
		if (failReason == null) {
			return null;
		}

		LoadingException.ExceptionType type = null;
		// Maps each library failure type to the same-named ExceptionType. A type not listed here
		// leaves type null, though the cause is still kept.
		switch (failReason.getType()) {
		case DECODING_ERROR:
			type = LoadingException.ExceptionType.DECODING_ERROR;
			break;
		case OUT_OF_MEMORY:
			type = LoadingException.ExceptionType.OUT_OF_MEMORY;
			break;
		case IO_ERROR:
			type = LoadingException.ExceptionType.IO_ERROR;
			break;
		case NETWORK_DENIED:
			type = LoadingException.ExceptionType.NETWORK_DENIED;
			break;
		case UNKNOWN:
			type = LoadingException.ExceptionType.UNKNOWN;
			break;
		}

		return new LoadingException(type, failReason.getCause());
	}

	private com.nostra13.universalimageloader.core.assist.ImageSize ssImageSize2ImageSize(
			ImageSize imageSize) {
		if (imageSize == null) {
			return null;
		}
		// Copies width, height and rotation into the library's own ImageSize class, which shares
		// this package's class name and so is written fully qualified.
		return new com.nostra13.universalimageloader.core.assist.ImageSize(
				imageSize.getWidth(), imageSize.getHeight(), imageSize.getRotation());
	}

}
