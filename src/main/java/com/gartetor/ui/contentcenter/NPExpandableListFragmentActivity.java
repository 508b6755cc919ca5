/*
 * Hosts NPExpandableListFragment, which lists newspaper areas loaded from the URL given in its
 * arguments. On activity creation the fragment empties its shared area list and channel map,
 * creates the adapter once around them, hides the list, starts an async load and binds to
 * RssCloudService. The load callback appends the areas and shows the list. Expanding an area opens
 * NPCommonListFragmentActivity, and that screen's result collapses the group again. Subscription
 * callbacks from the adapter go to the service binder once connected, and the binding is released
 * in onDestroy.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetor.util.NetUtil;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.NPAreaInfoListAsyncTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.ExpandableListFragment;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NPExpandableListFragmentActivity extends FragmentActivity{
	public static final String areaNameKey = "areaName";
	public static final String areaIdKey = "areaId";
	public static final String groupPositionKey = "groupPosition";
	public static final String requestUrlKey = "requestUrl";
	public static final String bundleKey = "bundle";
	/**
	 * Request codes that onActivityResult uses to tell a sub-area screen from a channel screen.
	 */
	private static final int SUBCHILD_ACTIVITY_REQUEST_CODE = 1;
	private static final int CHANNEL_REQUEST_CODE = 0;

	public static class NPExpandableListFragment extends ExpandableListFragment implements NPChannelAdapter.SubscriptionListener,ServiceConnection{
		/**
		 * Fixed ids assigned in onCreateView to the layout's empty view, progress container and
		 * list container.
		 */
		static final int INTERNAL_EMPTY_ID = 0x00ff0001;
		static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
		static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
		private static final String TAG = NPExpandableListFragment.class.getSimpleName();

		NPExpandableListAdapter mAdapter;
		ArrayList<NPAreaInfo> areaInfosList;
		/**
		 * Shared with the adapter by reference, so changes here show in the list after
		 * notifyDataSetChanged.
		 */
		private HashMap<Integer, List<RssChannelInfo>> childChannels;
		private SqliteCollectionsDao collectionsDao;
		private RssCloudService.RssCloudBinder rssCloudBinder;
		String mCurFilter;
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
		
		protected int numPerPage;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			setEmptyText(getActivity().getString(R.string.no_data));
			
			// On re-creation the same list and map are cleared rather than replaced, because the
			// adapter keeps references to them. The load callback appends with addAll, so without
			// clearing, every area would appear twice.
			if (areaInfosList == null) {
				areaInfosList = new ArrayList<NPAreaInfo>();
				childChannels = new HashMap<Integer, List<RssChannelInfo>>();
			}else{
				areaInfosList.clear();
				childChannels.clear();
			}
			collectionsDao = SqliteCollectionsDao.getInstance(getActivity().getApplicationContext());

			// The adapter is built only once and gets the DAO and this fragment as its
			// subscription listener.
			if(mAdapter == null){
				mAdapter = new NPExpandableListAdapter(getActivity(), areaInfosList, childChannels);
				mAdapter.setCollectionsDao(collectionsDao);
				mAdapter.setOnAddSubscriptionListener(this);
				setListAdapter(mAdapter);
			}
			// Shows the progress state until the load callback calls
			// setListShownNoAnimation(true).
			setListShownNoAnimation(false);
			loadData();
			// BIND_AUTO_CREATE starts the service if needed. The binder only becomes available in
			// onServiceConnected, so subscription calls made earlier are skipped.
			getActivity().bindService(new Intent(getActivity(), RssCloudService.class), this, android.content.Context.BIND_AUTO_CREATE);
		}
		
		final void loadData() {
			// The request URL comes from the requestUrlKey argument. Each call starts a new task
			// whose result is appended to areaInfosList.
			String s = getArguments() == null? "" :getArguments().getString(requestUrlKey);
			NPAreaInfoListAsyncTask areaInfoListAsyncTask = new NPAreaInfoListAsyncTask(npAreaInfoAsncTaskCallback);
			areaInfoListAsyncTask.execute(s);
			
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_list_np_expandable, null);
			// Replaces the layout's ids with the fixed INTERNAL_* ids.
			root.findViewById(R.id.progressContainer).setId(INTERNAL_PROGRESS_CONTAINER_ID);
			root.findViewById(R.id.listContainer).setId(INTERNAL_LIST_CONTAINER_ID);
			TextView tvLoading = (TextView) root.findViewById(R.id.tvLoading);
			tvLoading.setText(R.string.loading_newspaper_please_wait);
			View emptyView = root.findViewById(R.id.empty);
			// Tapping the empty view retries the load when the network check passes, and shows a
			// no-network toast otherwise.
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NetUtil.checkNetwork(getActivity())){
						loadData();
					}else {
						ToastManager.showNoNetWorkMessage(getActivity());
					}
				}
			});
			emptyView.setId(INTERNAL_EMPTY_ID);
			return root;
		}
		
		private AsyncTaskListenerImpl npAreaInfoAsncTaskCallback = new AsyncTaskListenerImpl() {
			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object data) {
				// Null data leaves the list as it is but still reveals it, so the empty view
				// appears instead of the progress indicator.
				if(data != null){
					areaInfosList.addAll((List<NPAreaInfo>)data);
					mAdapter.notifyDataSetChanged();
				}
				// The list should now be shown.
				if (getView() != null) {
					setListShownNoAnimation(true);
				}
				
			}
		};
		
		public void onDestroy() {
			super.onDestroy();
			// Releases the binding made in onActivityCreated.
			getActivity().unbindService(this);
		}

		public void onGroupExpand(int groupPosition) {

			// Expanding a group opens the sub-area screen and stores a new empty channel list for
			// that area id, so the adapter shows no children under it.
			final int childGroupKey = areaInfosList.get(groupPosition).getAreaId();

			startNPCommonListFragmentActivity(groupPosition);
			
			childChannels.put(childGroupKey,new ArrayList<RssChannelInfo>());
			if (childChannels.get(childGroupKey) == null) {
				Log.i(TAG, "load from web for child group:" + childGroupKey);
			}else {
				Log.i(TAG, "load from local for child group:" + childGroupKey);
			}

			super.onGroupExpand(groupPosition);

		}

		/**
		 * Passes the group position, area id, area name and the location URL, wrapped in one
		 * bundle under bundleKey. The group position comes back in the result and is used to
		 * collapse the group.
		 */
		private void startNPCommonListFragmentActivity(
				final int groupPosition) {
			// 自区域数据
			Intent intent = new Intent(getActivity(), NPCommonListFragmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(groupPositionKey, groupPosition);
			bundle.putInt(areaIdKey, areaInfosList.get(groupPosition).getAreaId());
			bundle.putString(areaNameKey, areaInfosList.get(groupPosition).getAreaName());
			bundle.putString(requestUrlKey, WebInterfaces.RESOURCE_NP_LOCATION);
			intent.putExtra(bundleKey, bundle);
			
			startActivityForResult(intent,SUBCHILD_ACTIVITY_REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		
		}

		public void onGroupCollapse(int groupPosition) {
			super.onGroupCollapse(groupPosition);
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
			
			RssChannelInfo channelInfo = (RssChannelInfo) mAdapter.getChild(groupPosition, childPosition);
			Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
			intent.putExtra("channelInfo", channelInfo);
			intent.putExtra("from", "contentCenter");
			// The category id is passed as the string "-2", the same value onAddSubscription sends
			// to the service.
			intent.putExtra("cataId", -2+"");
			
			startActivityForResult(intent, CHANNEL_REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			return true;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			rssCloudBinder = (RssCloudService.RssCloudBinder)service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onAddSubscription(RssChannelInfo channelInfo) {
			// Forwards the subscription only while the service is connected, but the statistic is
			// recorded either way.
			if(rssCloudBinder != null){
				rssCloudBinder.addSubscription("-2", channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
			}
			StatWrapper.onAddSubscribe(getActivity());
		}
		
		@Override
		public void onDelSubscription(RssChannelInfo channelInfo) {
			// Removes the subscription in the service and deletes the cached cover file stored
			// under the channel's uuid.
			if(rssCloudBinder != null && channelInfo != null){
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
				String coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
				File f = new File(coverPath);
				if(f.exists()){
					f.delete();
				}
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode == CHANNEL_REQUEST_CODE){
				if(data != null){
					boolean isAdded = data.getBooleanExtra("isAdded", false);
					// Marks the adapter as added and refreshes it, so getChildView rebuilds every
					// row.
					if(isAdded){
						mAdapter.setAdded(true);
						mAdapter.notifyDataSetChanged();
					}
				}
				
			}else if(requestCode == SUBCHILD_ACTIVITY_REQUEST_CODE){
				if(data != null){
					// Collapses the group the sub-area screen was opened for; if the result lacks
					// the extra, position 0 is used.
					int groupPosition = data.getIntExtra("groupPosition", 0);
					getListView().collapseGroup(groupPosition);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// Adds the fragment only when none is attached to the content view yet, so re-creation
		// does not stack a second list.
		if (fm.findFragmentById(android.R.id.content) == null) {
			NPExpandableListFragment list = new NPExpandableListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
