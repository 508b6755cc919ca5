/*
 * Bound service that keeps data keyed by a string id in memory. Clients exchange data lists
 * through the binder returned from onBind, and register per-id listeners that are called when the
 * data for that id is replaced or when a next page is requested. The maps are created in onCreate,
 * so binder calls rely on the service having been created first.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.document.BestLibsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.service.RoboService;

public class BestBeautifulLibImageService extends RoboService {

	private BestBeautifulImageBinder binder;
	/**
	 * A later setDataList for the same id replaces the earlier list.
	 */
	private Map<String, List<Map<String, BestLibsInfo>>> beautifulDatas;
	/**
	 * Holds at most one listener per id; registering again overwrites the previous one.
	 */
	private Map<String, DataSetChangedListener> dataSetChangedListeners;
	private Map<String, LoadNextPageListener> loadNextPageListeners;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new BestBeautifulImageBinder();
		beautifulDatas = new HashMap<String, List<Map<String, BestLibsInfo>>>();
		dataSetChangedListeners = new HashMap<String, BestBeautifulLibImageService.DataSetChangedListener>();
		loadNextPageListeners =new HashMap<String, BestBeautifulLibImageService.LoadNextPageListener>();
	}

	public class BestBeautifulImageBinder extends Binder {
		public void setDataList(String id, List<Map<String, BestLibsInfo>> data) {
			beautifulDatas.put(id, data);
			// The listener is notified only after the map is updated, so a listener calling
			// getDataList sees the new list; ids without a listener are stored silently.
			if (dataSetChangedListeners.get(id) != null)
				dataSetChangedListeners.get(id).onDataSedChanged();
		}
		
		public void loadNextPage(String id) {
			// Forwards the request to whichever component registered for this id and does nothing
			// when none did.
			if (loadNextPageListeners.get(id) != null)
				loadNextPageListeners.get(id).onLoadNextPage();
		}

		public List<Map<String, BestLibsInfo>> getDataList(String id) {
			// Returns null for an id that was never set.
			return beautifulDatas.get(id);
		}

		public void setDataSetChangedListener(String id, DataSetChangedListener listener) {
			dataSetChangedListeners.put(id, listener);
		}
		
		public void setLoadNextPageListener(String id,LoadNextPageListener listener) {
			loadNextPageListeners.put(id, listener);
		}
	}

	public interface DataSetChangedListener {
		public void onDataSedChanged();
	}
	
	public interface LoadNextPageListener {
		public void onLoadNextPage();
	}

}
