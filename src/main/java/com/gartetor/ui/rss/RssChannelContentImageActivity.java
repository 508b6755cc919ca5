/*
 * Full-screen image viewer that, when no fragment is present, adds an ImagesViewPagerFragment to
 * the content container. It passes the imageposition and imageuris intent extras to that fragment
 * as arguments. The private helpers build one inflated page for each local image path that loads,
 * keep the requested position matched to the pages actually created, and size each ImageView to
 * fill at least the visible screen area.
 */
package com.gartetor.ui.rss;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.fragment.ImagesViewPagerFragment;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.util.L;
import com.belvoro.R;

import java.util.ArrayList;

public class RssChannelContentImageActivity extends DefaultFragmentActivity
		{

	private final String TAG = RssChannelContentImageActivity.class.getSimpleName();

	/**
	 * Multiplier for enlarging bitmaps narrower than a quarter of the screen width.
	 */
	private final int ScaleValue = 4;

	private ViewPager vpImages;
	/**
	 * Stays -1 until initPageViewList reads the imageposition extra.
	 */
	private int currentItemPosition = -1;

	private ArrayList<View> pageViewList;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// The fragment is added only when the container has none, so a recreated activity keeps
		// the restored fragment instead of stacking a second one.
		if (fragment == null) {
			fragment = new ImagesViewPagerFragment();
			Bundle args = new Bundle();
			args.putInt("imageposition", getIntent().getIntExtra("imageposition", 0));
			args.putStringArray("imageuris", getIntent().getStringArrayExtra("imageuris"));
			fragment.setArguments(args);
			fm.beginTransaction()
					.add(android.R.id.content, fragment)
					.commit();
		}
	}

	private void initPageViewList() {
		// Paths whose bitmap fails to load get no page. imgNumber counts the pages created so each
		// bitmap lands on the page just added. For example, with position 3 and path 1 failing,
		// the position becomes 2, which is that image's index among the created pages.
		currentItemPosition = getIntent().getIntExtra("imageposition", 0);
		String[] imagePaths = getIntent().getStringArrayExtra("imageuris");
		if (imagePaths != null) {
			int imgNumber = 0;
			for (int i = 0; i < imagePaths.length; i++) {
				String imagePath = imagePaths[i];
				L.i(TAG, "image path from array extra :" + imagePath);
				Bitmap bitmap = mImageLoader.loadLocalImageSync(imagePath);
				if (bitmap != null) {
					pageViewList.add(inflateImageView());
					setBitmapForImageView(bitmap, imgNumber);
					imgNumber++;
				} else if (currentItemPosition > i) {
					// a skipped image before the selected one shifts the selection back
					currentItemPosition--;
				}
			}
		}
	}

	private View inflateImageView() {
		LayoutInflater inflater = getLayoutInflater();
		View ivRssContentLayout = inflater.inflate(R.layout.rss_channel_content_image, null);
		ImageView ivRssContent = (ImageView) ivRssContentLayout.findViewById(R.id.image);
		// The ImageView is stored as the layout's tag so setBitmapForImageView can reach it from
		// pageViewList without another lookup.
		ivRssContentLayout.setTag(ivRssContent);
		return ivRssContentLayout;
	}

	/**
	 * Height excludes the strip above the visible frame's top. Bitmaps narrower than a quarter of
	 * the screen are enlarged by ScaleValue; others are fit to screen width with the same aspect
	 * ratio. For example, 540x960 on a 1080-wide screen gives 1080x1920. The minimum height is the
	 * larger of that height and the screen height, and the minimum width is always the screen
	 * width.
	 */
	private void setBitmapForImageView(Bitmap bitmap, int imagePosition) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		Rect outRect = new Rect();
		vpImages.getWindowVisibleDisplayFrame(outRect);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels - outRect.top;
		int newWidth, newHeight;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width < screenWidth / ScaleValue) {
			newWidth = width * ScaleValue;
			newHeight = height * ScaleValue;

		} else {
			newWidth = screenWidth;
			newHeight = height * newWidth / width;
		}

		ImageView ivRssContent = (ImageView) pageViewList.get(imagePosition).getTag();
		if (newHeight > screenHeight) {
			ivRssContent.setMinimumHeight(newHeight);
			ivRssContent.setMinimumWidth(screenWidth);
		} else {
			ivRssContent.setMinimumHeight(screenHeight);
			ivRssContent.setMinimumWidth(screenWidth);
		}
		ivRssContent.setImageBitmap(bitmap);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
