/*
 * Shows a loading or load-failed panel in a container and reports taps on it to a reload listener.
 * The static getInstanceAndCommit overloads reuse the fragment found under LOAD_STATE_TAG or
 * create and add a new one, passing a state image resource and a background flag through the
 * arguments Bundle. onCreateView binds the views and onActivityCreated applies those arguments.
 * Callers then drive the panel through loading, loadFailed and loadSuccess, which removes the
 * fragment. loading disables taps on the panel and loadFailed enables them again.
 */
package com.gartetor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.util.L;
import com.belvoro.R;

/**
 * 正在加载提示用的Fragment
 */
@SuppressLint("ValidFragment")
public class LoadStateFragment extends Fragment implements View.OnClickListener, LoadSateCallback {

	public static final String LOAD_STATE_TAG = LoadStateFragment.class.getSimpleName();
	/**
	 * For both argument keys, a value of 0 (also what getInt returns when the key is absent) means
	 * "not set".
	 */
	private static final String KEY_STATE_LOADING = "key_state_loading";
	private static final String KEY_STATE_WHITECOLOR = "key_state_whitecolor";

	private TextView tvLoading;
	private String mLoadingText;
	private TextView tvLoad;
	private ImageView ivLoad;
	private RelativeLayout rlPbWait;

	private View loadContainer;
	private View progress;
	
	public interface OnReloadClickListener {
		void onReloadClick();
	}
	
	private OnReloadClickListener listener;
	
	/**
	 * Passes image resource 0, so onActivityCreated keeps the spinner visible instead of the image
	 * panel.
	 */
	public static Fragment getInstanceAndCommit(OnReloadClickListener listener, FragmentManager fm, int containerId) {
		return getInstanceAndCommit(listener, fm, containerId, 0);
	}
	
	/**
	 * For an existing fragment, the listener is swapped and the arguments are cleared and
	 * refilled. This drops any earlier white-color flag, so getInt then returns 0 and the
	 * background becomes white.
	 */
	public static Fragment getInstanceAndCommit(OnReloadClickListener listener, FragmentManager fm, int containerId, int stateLoadingResource) {
		Fragment loadStateFragment = fm.findFragmentByTag(LOAD_STATE_TAG);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_STATE_LOADING, stateLoadingResource);
		if (null == loadStateFragment) {
            loadStateFragment = new LoadStateFragment(listener);
            loadStateFragment.setArguments(bundle);
			L.i(LOAD_STATE_TAG, "newInstanceAndCommit add");
			fm.beginTransaction().add(containerId, loadStateFragment, LOAD_STATE_TAG).commitAllowingStateLoss();
		} else {
			((LoadStateFragment) loadStateFragment).listener = listener;
			Bundle args = loadStateFragment.getArguments();
			if (null != args) {
				args.clear();
				args.putAll(bundle);
			}
			L.i(LOAD_STATE_TAG, "newInstanceAndCommit replace");
			fm.beginTransaction().replace(containerId, loadStateFragment, LOAD_STATE_TAG).commitAllowingStateLoss();
		}
		return loadStateFragment;
	}
	
	/**
	 * Unlike the four-argument overload, an existing fragment keeps its earlier listener and
	 * arguments here. The bundle built below only reaches a newly created fragment.
	 */
	public static Fragment getInstanceAndCommit(OnReloadClickListener listener, FragmentManager fm, int containerId, int stateLoadingResource, int stateRssWhiteColor) {
		Fragment loadStateFragment = fm.findFragmentByTag(LOAD_STATE_TAG);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_STATE_LOADING, stateLoadingResource);
		bundle.putInt(KEY_STATE_WHITECOLOR, stateRssWhiteColor);
		if (null == loadStateFragment) {
            loadStateFragment = new LoadStateFragment(listener);
            loadStateFragment.setArguments(bundle);
			L.i(LOAD_STATE_TAG, "newInstanceAndCommit add");
			fm.beginTransaction().add(containerId, loadStateFragment, LOAD_STATE_TAG).commitAllowingStateLoss();
		} else {
			L.i(LOAD_STATE_TAG, "newInstanceAndCommit replace");
			fm.beginTransaction().replace(containerId, loadStateFragment, LOAD_STATE_TAG).commitAllowingStateLoss();
		}
		return loadStateFragment;
	}
	
	/**
	 * A fragment built this way has a null listener, so a tap only resets the texts.
	 */
	public LoadStateFragment(){
	}
	
	public LoadStateFragment(OnReloadClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_load_state, container, false);
		
		rlPbWait = (RelativeLayout) view.findViewById(R.id.rlPbWait);
		loadContainer = view.findViewById(R.id.loadContainer);
		progress = view.findViewById(R.id.pbWait);
		tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		ivLoad = (ImageView) view.findViewById(R.id.ivLoad);
		tvLoad = (TextView) view.findViewById(R.id.tvLoad);
		// Applies text stored by setLoadingText before the view existed.
		if (null != mLoadingText) {
			tvLoading.setText(mLoadingText);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read without a null check, so they must be set, as getInstanceAndCommit
		// does. A non-zero image resource hides the spinner and shows that image instead.
		if(0 != getArguments().getInt(KEY_STATE_LOADING)){
			progress.setVisibility(View.GONE);
			loadContainer.setVisibility(View.VISIBLE);
			ivLoad.setImageResource(getArguments().getInt(KEY_STATE_LOADING));
		}
		// The background turns white only when the flag is 0, which includes every overload
		// without that parameter. Any other value keeps the layout's background.
		if(0 == getArguments().getInt(KEY_STATE_WHITECOLOR)){
			rlPbWait.setBackgroundResource(R.color.white);
		}
		rlPbWait.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (null != mLoadingText) {
			tvLoad.setText(mLoadingText);
			tvLoading.setText(mLoadingText);
		} else {
			tvLoad.setText(R.string.isLoading);
			tvLoading.setText(R.string.isLoading);
		}
		if (null != listener) {
			listener.onReloadClick();
		}
	}

	@Override
	public void loading(String loadingText, int loadingImageResource) {
		if (null != loadingText) {
			tvLoad.setText(loadingText);
			tvLoading.setText(loadingText);
		} else {
			if (null != mLoadingText) {
				tvLoading.setText(mLoadingText);
				tvLoad.setText(mLoadingText);
			} else {
				tvLoad.setText(R.string.isLoading);
			}
		}
		if (0 == loadingImageResource) {
			ivLoad.setImageResource(R.drawable.state_loading_fail);
			loadContainer.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else {
			ivLoad.setImageResource(loadingImageResource);
		}
		// Blocks repeated reload taps until loadFailed enables the panel again.
		rlPbWait.setEnabled(false);
	}

	@Override
	public void loadFailed(String loadFailedText,
			int loadFailedImageResource) {
		if (null != loadFailedText) {
			tvLoad.setText(loadFailedText);
		} else {
			tvLoad.setText(R.string.retry_load);
		}
		// Always switches to the image panel, whatever state loading left it in, and falls back to
		// the retry text and the failure image.
		loadContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		if (0 == loadFailedImageResource) {
			ivLoad.setImageResource(R.drawable.state_loading_fail);
		} else {
			ivLoad.setImageResource(loadFailedImageResource);
		}
		rlPbWait.setEnabled(true);
	}

	@Override
	public void loadSuccess(FragmentManager fm) {
		fm.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void setLoadingText(String loadingText) {
		mLoadingText = loadingText;
		if(tvLoading != null) {
			tvLoading.setText(mLoadingText);
		}
	}

}
