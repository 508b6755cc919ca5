/*
 * Shows recommended newspaper channels in the inherited cover-flow widget. Once the activity
 * exists, it creates an empty list, binds it to an adapter in RssChannelInfo mode and starts a
 * background load. The load task clears the list first and appends each channel as progress
 * arrives. It also starts a cover download for every channel it receives, and refreshes the
 * adapter when it finishes. A cover is downloaded only when no local file exists, then saved as
 * PNG at the path the adapter reads. Clicks wrap the endless position back into the list and go to
 * the inherited listener.
 */
package com.gartetor.coverFlow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.NPRecommentLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封面效果扇，显示报纸类资源
 * 
 */
public class NpCoverFlowFragment extends CoverFlowFragment {

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private FancyCoverFlowSampleAdapter<RssChannelInfo> coverFlowAdapter;

	private List<RssChannelInfo> curList;
	private NPRecommentLoadTask curTask;

	public static NpCoverFlowFragment newInstance() {
		NpCoverFlowFragment npFragment = new NpCoverFlowFragment();
		// A freshly created fragment normally has no arguments, so an empty Bundle is attached
		// here.
		Bundle argus = npFragment.getArguments();
		if (argus == null) {
			argus = new Bundle();
		}
		npFragment.setArguments(argus);
		return npFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		curList = new ArrayList<RssChannelInfo>();
		// Type 1 selects the RssChannelInfo branch of the adapter; curList is passed by reference,
		// so later additions reach the adapter without rebinding.
		coverFlowAdapter = new FancyCoverFlowSampleAdapter<RssChannelInfo>(getActivity(), curList, 1);
		fCoverFlow.setAdapter(coverFlowAdapter);
		
		// Runs after the adapter exists because the task callbacks use both curList and
		// coverFlowAdapter.
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void loadData() {
		curTask = new NPRecommentLoadTask(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// Clearing first keeps a repeated loadData call from duplicating channels.
				curList.clear();
			}

			public void onPostExecute(Object result) {

				// Items are appended in onUpdateProgress without any notify call, so this refresh
				// is what shows the full list.
				coverFlowAdapter.notifyDataSetChanged();

				// Selects position 1 only with at least three items, e.g. with 3 channels the
				// second one is selected.
				if (curList.size() > 2) {
					fCoverFlow.setSelection(1, true);
				}
			}

			public void onUpdateProgress(Object progress) {
				RssChannelInfo channelInfo = (RssChannelInfo) progress;
				curList.add(channelInfo);

				downloadCover(channelInfo);
			}
		});

		curTask.execute(WebInterfaces.RESOURCE_NP_RECOMMENT);
	}

	private void downloadCover(RssChannelInfo channelInfo) {
		final String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(channelInfo.getImgUrl());
		// Skips the download when the path is blank or the cover file is already on disk.
		if(!TextUtils.isBlank(path) && !new File(path).exists()){
			mImageLoader.loadImage(channelInfo.getImgUrl(), new OnLoadingListener() {
				
				@Override
				public void onStarted(String imageUri, View view) {
				}
				
				@Override
				public void onFailed(String imageUri, View view, LoadingException failReason) {
				}
				
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Saved at the same path the adapter loads from; the layout request and
						// data refresh then make the new cover replace the default image.
						Utils.savePNG(loadedImage, path);
						fCoverFlow.requestLayout();
						coverFlowAdapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onCancelled(String imageUri, View view) {
				}
			}); 
		}
	}

	@Override
	public void onDestroy() {
		// Cancels a load that has not finished when the fragment is destroyed.
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if (curList.size() > 0) {
			// The adapter reports an endless count, so the index is wrapped, e.g. index 7 with 3
			// channels gives item 1.
			int position = index % curList.size();
			if (position < curList.size()) {
				RssChannelInfo rssChannelInfo = curList.get(position);
				if (rssChannelInfo != null) {
					// listener is inherited and may be unset, in which case the click is dropped.
					if(listener != null){
						listener.OnCoverItemClick(rssChannelInfo);
					}
				}
			}
		}
	}

	@Override
	public void coverFlowMove() {
		// 模拟右方向键切换到下一张
		if(curList.size() > 0){
			fCoverFlow.onKeyDown(22, null);
		}
	}	
}
