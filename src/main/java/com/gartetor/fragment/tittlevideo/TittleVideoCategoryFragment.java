/*
 * Shows a paged grid of micro-video entries whose source URL comes from the fragment arguments.
 * Pages are loaded by a background task that reports back to this fragment as its listener. A load
 * still running on pause is cancelled and restarted on resume. Covers not yet on disk are fetched,
 * saved as PNG and followed by a grid refresh.
 */
package com.gartetor.fragment.tittlevideo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.gartetor.document.MicroVideoInfo;
import com.gartetor.fragment.abstractFragment.AbstractRefreshGridFragment;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.MicroVideoAllLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.L;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;

public class TittleVideoCategoryFragment extends AbstractRefreshGridFragment<MicroVideoInfo>{

	public static final String DATA_URL_KEY = "dataUrl";
	
	private static final String TAG = TittleVideoCategoryFragment.class
			.getSimpleName();
	
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	private MicroVideoAllLoadTask microVideoLoadTask;
	

	private MyTittleVideoAdapter adapter;
		
	public static Fragment newInstance(String dataUrl){
		TittleVideoCategoryFragment fragment = new TittleVideoCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(DATA_URL_KEY, dataUrl);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static Fragment getInstanceAndCommit(FragmentManager fm,
			int containerId, String dataUrl, String fragmentTag) {
		// A fragment found under the tag keeps its original arguments, so dataUrl is used only
		// when a new fragment is created.
		Fragment categoryFragment = fm.findFragmentByTag(fragmentTag);
		if (categoryFragment == null) {
			categoryFragment = new TittleVideoCategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString(DATA_URL_KEY, dataUrl);
			categoryFragment.setArguments(bundle);
			L.i(TAG, "getInstanceAndCommit add");
			fm.beginTransaction().add(containerId, categoryFragment, fragmentTag)
					.commit();
		}else {
			L.i(TAG, "getInstanceAndCommit replace");
			fm.beginTransaction().replace(containerId, categoryFragment, fragmentTag)
					.commit();
		}
		return categoryFragment;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// The adapter only exists from this point on, and notifyDataSetChanged relies on it.
		adapter = new MyTittleVideoAdapter(getActivity(), infoList);
		
		gvContent.setAdapter(adapter);
		
	}
	

	@Override
	protected int getLayoutRes() {
		return R.layout.tittlevideo_gridview;
	}

	protected void loadData() {
		// Cancels any earlier task first so that only one load at a time reports to this fragment.
		cancelLoad();

		microVideoLoadTask = new MicroVideoAllLoadTask();
		microVideoLoadTask.setAsyncTaskListener(this);

		// The stored URL is a format pattern taking the current page and then a page size of 100;
		// for example a pattern ending in "?page=%d&size=%d" with currentPage 2 gives
		// "?page=2&size=100".
		String url = String.format(getArguments().getString(DATA_URL_KEY),
				currentPage,
				100);

		L.i(TAG, "loadCataListData " + url);

		microVideoLoadTask.execute(url);

	}

	private void cancelLoad() {
		if (microVideoLoadTask != null) {
			if (!microVideoLoadTask.isCancelled()) {
				microVideoLoadTask.cancel(true);
			}
			// Detaching the listener keeps a cancelled task from delivering results here.
			microVideoLoadTask.setAsyncTaskListener(null);
			microVideoLoadTask = null;
		}
	}
	
	private boolean loadInterrupted;
	
	@Override
	public void onPause() {
		super.onPause();
		// Records whether a task was pending or running so that onResume can restart it; a
		// finished task needs no reload.
		loadInterrupted = microVideoLoadTask != null
				&& microVideoLoadTask.getStatus() != MicroVideoAllLoadTask.Status.FINISHED;
		cancelLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (loadInterrupted) {
			loadInterrupted = false;
			loadData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
	
	@Override
	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	protected void downloadCover(MicroVideoInfo item) { 
		String url = item.getCover();

		String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);

		// Downloads only when a local path could be derived and no file exists there yet.
		if (!TextUtils.isBlank(path) && !new File(path).exists()) {
			mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						Utils.savePNG(loadedImage, path);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
}
