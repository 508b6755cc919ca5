/*
 * Loads a category list in the background from WebInterfaces.AUDIO_CATA_URL and reports the chosen
 * category id to the hosting activity. onCreate backs the adapter with cataList and starts the
 * load. The task listener clears the adapter, adds each item as it arrives and, when loading ends,
 * selects the first entry. A later tap on a row reports that row's id the same way.
 */
package com.gartetor.ui.contentcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssCataInfo;
import com.gartetor.logic.ContentCenterVideoCataLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class AudioCataFragment extends ListFragment {

	private OnCataSelectedListener mCallback;
	private RssContentCenterCataAdapter adapter;
	private List<RssCataInfo> cataList;

	public interface OnCataSelectedListener {
		public void onCataSelected(String cataId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnCataSelectedListener, or this cast throws
		// ClassCastException when the fragment attaches.
		mCallback = (OnCataSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cataList = new ArrayList<RssCataInfo>();
		adapter = new RssContentCenterCataAdapter(getActivity(), cataList, R.layout.audio_cata_list_item);
		adapter.setType(4);
		setListAdapter(adapter);
		loaderData();
	}

	@Override
	public void onStart() {
		// The list view only exists once the fragment's view is created, so the choice mode is set
		// here rather than in onCreate.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		super.onStart();
	}

	private void loaderData() {
		ContentCenterVideoCataLoadTask task = new ContentCenterVideoCataLoadTask(getActivity());
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				adapter.clear();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				adapter.add((RssCataInfo) obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				adapter.notifyDataSetChanged();
				// An empty result selects nothing and never calls the host.
				if (cataList.size() > 0) {
					mCallback.onCataSelected(cataList.get(0).getCataId());
					adapter.setSelectedItem(0);
				}
			}
		});
		task.execute(WebInterfaces.AUDIO_CATA_URL);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCallback.onCataSelected(cataList.get(position).getCataId());
		adapter.setSelectedItem(position);
	}
}
