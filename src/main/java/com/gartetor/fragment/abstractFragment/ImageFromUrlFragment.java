/*
 * Shows one image whose URL is passed in the fragment's arguments. newInstance stores the URL on a
 * given fragment, and onCreateView inflates the subclass layout and finds its imageView.
 * onActivityCreated first tries a local file whose path is derived from the URL. If that file does
 * not load, it downloads the image, shows it and saves it as PNG at that path, so a later load can
 * find it locally.
 */
package com.gartetor.fragment.abstractFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;

public abstract class ImageFromUrlFragment extends Fragment implements View.OnClickListener {
	
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	protected ImageView imageView;
	protected static final String IMAGE_DOWNLOAD_URL = "image_download_url";
	
	/**
	 * The given fragment is returned with its arguments replaced by a new bundle holding only the
	 * URL.
	 */
	public static ImageFromUrlFragment newInstance(ImageFromUrlFragment imageFragment, String imageDownloadUrl) {
		Bundle args = new Bundle();
		args.putString(IMAGE_DOWNLOAD_URL, imageDownloadUrl);
		imageFragment.setArguments(args);
		return imageFragment;
	}
	
	/**
	 * Called after each bitmap is set; by default it stretches the image to fill the view, and
	 * subclasses may override it.
	 */
	protected void onSetImageViewBitmap() {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceLayout(), container, false);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		return view;
	}
	
	protected abstract int getResourceLayout();
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must be non-null, so the fragment has to be set up through newInstance or
		// setArguments first.
		String url = getArguments().getString(IMAGE_DOWNLOAD_URL);
		Bitmap bitmap = mImageLoader.loadLocalImageSync(ResourcePathGenerator.getLocalImagePathByUrlMd5(url));
		if (bitmap != null) {
			setImageView(bitmap);
		} else {
			downloadPicture(url);
		}
	}

	private void setImageView(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		onSetImageViewBitmap();
	}
	
	private void downloadPicture(String url) {
		final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
		
		// Nothing is downloaded when the path is blank or a file already exists there, and the
		// image view then stays empty.
		if (!TextUtils.isBlank(path) && !new File(path).exists()) {
			mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
				
				@Override
				public void onComplete(String imageUri, View view, final Bitmap loadedImage) {
					// The bitmap is shown before it is written to the path.
					setImageView(loadedImage);
					Utils.savePNG(loadedImage, path);
				}
			});
		}
	}

	public interface OnClickCallback {
		void onClick();
	}
}
