/*
 * Shows one drawable resource in an ImageView inside a layout that the subclass picks. newInstance
 * stores the resource id and a name in the arguments bundle, onCreate reads them back, and
 * onCreateView inflates getResourceLayout, sets the image and registers the fragment as the
 * image's click listener, so subclasses supply both the layout and onClick.
 */
package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvoro.R;

/**
 * 显示一张资源图片的Fragment，图片资源ID和名称通过newInstance传入
 */
public abstract class ImageFromResFragment extends Fragment implements View.OnClickListener {

	protected static final String IMAGE_RES = "image_res";
	protected static final String IMAGE_NAME = "image_name";

	protected ImageView imageView;
	protected int imageResId;
	protected String name;

	/**
	 * Fills the caller's instance instead of creating one, because the class is abstract and only
	 * a subclass can be instantiated.
	 */
	public static ImageFromResFragment newInstance(ImageFromResFragment imageFragment, int imageRes, String name) {
		Bundle args = new Bundle();
		args.putInt(IMAGE_RES, imageRes);
		args.putString(IMAGE_NAME, name);
		imageFragment.setArguments(args);
		return imageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			imageResId = args.getInt(IMAGE_RES, 0);
			name = args.getString(IMAGE_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceLayout(), container, false);
		// The layout from getResourceLayout must contain a view with id imageView for the calls
		// below to work.
		imageView = (ImageView) view.findViewById(R.id.imageView);
		// A missing argument reads as 0, and then the image the layout already has is left in
		// place.
		if (imageResId != 0) {
			imageView.setImageResource(imageResId);
		}
		imageView.setOnClickListener(this);
		return view;
	}

	protected abstract int getResourceLayout();
}
