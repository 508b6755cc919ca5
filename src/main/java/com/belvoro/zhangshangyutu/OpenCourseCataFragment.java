/*
 * Shows the list of course categories and opens OpenCourseListActivity for the one tapped.
 * onActivityCreated attaches the adapter and starts an OpenCourseCataLoadTask, whose callbacks
 * fill the data: onPreExecute resets the lists and seeds an all-categories entry, onUpdateProgress
 * appends each category as it arrives, and onPostExecute refreshes the list and hides the progress
 * view. Two lists are kept in step, so one position means the same entry in both: cataInfos holds
 * NamedInfo for display, and cataInfoserilizes holds CataInfo copies sent to the next screen.
 * cancelLoadCata detaches any running task before a new load and on destroy.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.NamedInfo;
import com.gartetor.logic.OpenCourseCataLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OpenCourseCataFragment extends Fragment implements AsyncTaskListener, AdapterView.OnItemClickListener {

	private ListView lvcata;
	private List<NamedInfo> cataInfos = new ArrayList<NamedInfo>();
	// allclassadapter 适配器
	private MyAllClassAdapter adapter;
	private OpenCourseCataLoadTask cataLoadTask;
	private View pbCataWait;
	private Activity mActivity;
	private boolean isFromInitialLoad;
	private static final String KEY_DATA = "data";
	private static final String KEY_MODE = "mode";
	/**
	 * Parallel to cataInfos and filled in the same order, so the whole list can go into an Intent
	 * as a Serializable extra.
	 */
	private List<CataInfo> cataInfoserilizes = new ArrayList<CataInfo>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	LayoutInflater mInflater;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vContainer = inflater.inflate(R.layout.opencoursecata_fragment_layout, null, false);

		lvcata = (ListView) vContainer.findViewById(R.id.lvcata);
		pbCataWait = vContainer.findViewById(R.id.pbContentWait);
		// Kept for the adapter, whose getView inflates rows with it, so rows can only be built
		// after this view exists.
		mInflater = inflater;
		return vContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new MyAllClassAdapter();
		lvcata.setAdapter(adapter);
		lvcata.setOnItemClickListener(this);
		
		isFromInitialLoad = true;
		loadCata();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancelLoadCata();
	}

	/**
	 * 刷新在线列表
	 */
	private void loadCata() {
		cancelLoadCata();

		cataLoadTask = new OpenCourseCataLoadTask();
		cataLoadTask.setAsyncTaskListener(this);
		cataLoadTask.execute();
	}

	private void cancelLoadCata() {
		if (cataLoadTask != null) {
			if (!cataLoadTask.isCancelled()) {
				cataLoadTask.cancel(true);
			}
			// Clearing the listener stops a task that is already finishing from calling back into
			// this fragment after it has been cancelled or destroyed.
			cataLoadTask.setAsyncTaskListener(null);
			cataLoadTask = null;
		}
	}

	@Override
	public void onPreExecute() {
		cataInfos.clear();
		cataInfoserilizes.clear();
		
		pbCataWait.setVisibility(View.VISIBLE);
		
		// The 全部 entry with id -1 goes into both lists first, so position 0 is always that entry
		// and downloaded categories start at 1.
		addDefaultCataInfo();
	}
	
	private void addDefaultCataInfo() {
        NamedInfo allCataInfo = new NamedInfo();
        allCataInfo.setId(-1);
        allCataInfo.setName("全部");
        cataInfos.add(allCataInfo);
        CataInfo cataInfo = new CataInfo();
        cataInfo.setId(-1);
        cataInfo.setName("全部");
        cataInfoserilizes.add(cataInfo);
	}
	
	private boolean cataInfosLoadingFinished = false;

	@Override
	public void onPostExecute(Object result) {
		cataInfosLoadingFinished = true;
		
		adapter.notifyDataSetChanged();

		pbCataWait.setVisibility(View.GONE);
		
		// isFromInitialLoad is set true just before the first load, so that load never shows the
		// failure toast.
		if (isFromInitialLoad) {
			
		} else {
			// Failure is judged by size. Only the default entry (size 1) maps to 0 and gives a
			// toast; for example, size 4 maps to 1 and gives none.
			int nCataSize = cataInfos.size();
			nCataSize = nCataSize > 1 ? 1 : 0;
			if (nCataSize == 0) {
				ToastManager.showTextToast(mActivity, "获取讲堂分类信息失败");
			}
		}
	}
	
	@Override
	public void onUpdateProgress(Object result) {
		// Each progress result is cast to NamedInfo. A copy with the same id and name goes to the
		// serializable list, keeping both lists aligned.
		NamedInfo cataInfo = (NamedInfo) result;
		cataInfos.add(cataInfo);
		
        CataInfo cataInfo2 = new CataInfo();
        cataInfo2.setId(cataInfo.getId());
        cataInfo2.setName(cataInfo.getName());
        cataInfoserilizes.add(cataInfo2);
	}
	
	class MyAllClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cataInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return cataInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a new row is inflated only when the list passes
			// none.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.np_area_item, parent, false);
			}

			TextView tvItem = (TextView) convertView.findViewById(R.id.tvNPareaName);
			tvItem.setText(cataInfos.get(position).getName());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NamedInfo namedInfo = (NamedInfo) adapter.getItem(position);
		String cataName = namedInfo.getName();
		Intent intent = new Intent(getActivity(), OpenCourseListActivity.class);
		// Sends the id (-1 for the all-categories entry), the name, the position and the whole
		// serializable list, with mode fixed at 0.
		intent.putExtra(KEY_DATA, namedInfo.getId());
		intent.putExtra("cataName", cataName);
		intent.putExtra("position", position);
		intent.putExtra("list", (Serializable) cataInfoserilizes);
		intent.putExtra(KEY_MODE, 0);
		startActivity(intent);
        // The override follows startActivity so the new screen opens with these animations.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
