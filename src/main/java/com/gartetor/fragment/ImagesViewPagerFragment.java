/*
 * Shows a swipeable sequence of locally stored images, one page per image that loads. onCreateView
 * inflates the layout and finds the ViewPager. onActivityCreated then attaches an adapter over
 * pageViewList, reads the starting position and file paths from the arguments bundle, decodes each
 * image synchronously on the calling thread, and finally selects the starting page. Images that
 * fail to decode get no page, and the starting index is adjusted so it still points at the same
 * image.
 */
package com.gartetor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.scholarship.ui.MyPagerAdapter;
import com.belvoro.R;

import java.util.ArrayList;

public class ImagesViewPagerFragment extends Fragment {

	protected static final String TAG = ImagesViewPagerFragment.class.getSimpleName();
	
	/**
	 * Backing list shared with the adapter. Pages are appended to it in path order, and the
	 * adapter is notified after each one.
	 */
	protected ArrayList<View> pageViewList;
	protected int currentItemPosition;
	protected MyPagerAdapter mViewPagerAdapter;

	public static final String KEY_POSITION = "imageposition";
	public static final String KEY_IMAGES_RES = "imageres";
	public static final String KEY_IMAGES_PATH = "imageuris";

	/**
	 * An image narrower than the screen width divided by this value is given a minimum size this
	 * many times its own.
	 */
	protected static final int SCALE_VALUE = 4;

	protected ViewPager vpImages;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		pageViewList = new ArrayList<View>();
		mViewPagerAdapter = new MyPagerAdapter(pageViewList);
		vpImages.setAdapter(mViewPagerAdapter);
		// read the position first so that images failing to load before it shift it back
		currentItemPosition = this.getArguments().getInt(KEY_POSITION, 0);
		// Runs after the adapter is attached and before setCurrentItem, so the adjusted position
		// is the one selected.
		initPageViewList();
		vpImages.setCurrentItem(currentItemPosition);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_channel_content_viewpager, null);
		vpImages = (ViewPager) view.findViewById(R.id.vpReadContent);

		return view;
	}


	protected void initPageViewList() {
		String[] imageUris = this.getArguments().getStringArray(KEY_IMAGES_PATH);

		if (null != imageUris) {
			int imgNumber = 0;
			for (int i = 0; i < imageUris.length; i++) {

				int position = i;

				// imgNumber counts only successful loads, so after a failure the next success
				// still lands at the correct list index.
				imgNumber = initPageViewByUrl(imageUris[i], imgNumber, position);

			}
		} 
	}
	
	/**
	 * Example: with five paths, a starting position of 3, and a failure at index 1,
	 * currentItemPosition drops to 2. That is where the original fourth image sits among the four
	 * pages.
	 */
	private int initPageViewByUrl(final String imageUri, int imgNumber, final int position) {

		Bitmap bitmap = mImageLoader.loadLocalImageSync(imageUri);
		if (null != bitmap) {
			
			pageViewList.add(inflateImageView());
			
			mViewPagerAdapter.notifyDataSetChanged();
			
			// imgNumber equals the index of the page just appended, which is how getImageView
			// finds its ImageView.
			ImageView ivRssContent = getImageView(bitmap, imgNumber, false);
			ivRssContent.setImageBitmap(bitmap);
			imgNumber++;
			
		} else {
			if (currentItemPosition > position) {
				currentItemPosition--;
			}
		}
		return imgNumber;
	}

	protected View inflateImageView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View ivRssContentLayout = inflater.inflate(R.layout.rss_channel_content_image, null);
		ImageView ivRssContent = (ImageView) ivRssContentLayout.findViewById(R.id.image);
		// The ImageView is kept as the tag, so getImageView can reach it without another
		// findViewById.
		ivRssContentLayout.setTag(ivRssContent);
		return ivRssContentLayout;

	}

	/**
	 * The only caller passes isFitXY as false, so an image at or above the threshold gets a
	 * minimum of the full screen size. Example: on a 1080-pixel-wide screen the threshold is 270,
	 * so a 200x150 image gets a minimum of 800x600.
	 */
	private ImageView getImageView(Bitmap bitmap, int imagePosition, boolean isFitXY) {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		ImageView ivRssContent = (ImageView) pageViewList.get(imagePosition).getTag();
		if (width < screenWidth / SCALE_VALUE) {
			ivRssContent.setMinimumHeight(height * SCALE_VALUE);
			ivRssContent.setMinimumWidth(width * SCALE_VALUE);
		} else if (isFitXY) {
			ivRssContent.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			ivRssContent.setMinimumHeight(screenHeight);
			ivRssContent.setMinimumWidth(screenWidth);
		}
		
		return ivRssContent;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
