/*
 * Fills its own layout with two child fragments: a banner from ImageScrollFragment and a list from
 * TittleVideoCategoryFragment that is fed by MICROVIDEO_BY_SCAN.
 */
package com.gartetor.fragment.tittlevideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.WebInterfaces;
import com.belvoro.R;

/**
 * 微视频“热门”页：上面是下载最多的微视频轮播，下面是播放最多的微视频列表
 */
public class TittleVideoHotFragment extends Fragment {

	private static final String HOT_LIST_TAG = "tittleVideoHotList";

	public static Fragment newInstance() {
		return new TittleVideoHotFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tittlevideo_hot_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The children are added once the activity exists, which is after onCreateView has
		// inflated flTittleVideoHotBanner and flTittleVideoHotList, the containers they go into.
		// Using the child manager ties their lifecycle to this fragment.
		FragmentManager fm = getChildFragmentManager();
		ImageScrollFragment.getInstanceAndCommit(fm, R.id.flTittleVideoHotBanner);
		TittleVideoCategoryFragment.getInstanceAndCommit(fm, R.id.flTittleVideoHotList,
				WebInterfaces.MICROVIDEO_BY_SCAN, HOT_LIST_TAG);
	}
}
