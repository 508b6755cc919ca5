/*
 * A fragment that shows video categories in an expandable list, loads them in the background from
 * a web endpoint, and keeps a bound RssCloudService for subscription changes. onActivityCreated
 * prepares the shared lists and the adapter, starts loadData and binds the service. The task adds
 * each category to the list the adapter reads, so refreshing the adapter is enough to redraw.
 * Expanding a group opens that category's video screen, and the result that comes back collapses
 * the group again. Subscription callbacks from the adapter go through the service binder, which
 * stays null until the connection arrives.
 */
package com.belvoro.zhangshangyutu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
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
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.ContentCenterVideoCataLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.NPChannelAdapter;
import com.gartetor.ui.contentcenter.NPExpandableListFragmentActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.ExpandableListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoExpandableListFragment extends ExpandableListFragment
        implements NPChannelAdapter.SubscriptionListener, ServiceConnection {

    private static final String TAG = NPExpandableListFragmentActivity.NPExpandableListFragment.class.getSimpleName();

    /**
     * Request codes that let onActivityResult tell a channel-content result apart from a
     * category-screen result.
     */
    private static final int CHANNEL_REQUEST_CODE = 0;
    private static final int SUBCHILD_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Extra key in the category screen's result intent that names the group to collapse.
     */
    public static final String groupPositionKey = "groupPosition";

    // View IDs the base list fragment looks up for its empty, progress and list containers
    static final int INTERNAL_EMPTY_ID = 16711681;
    static final int INTERNAL_PROGRESS_CONTAINER_ID = 16711682;
    static final int INTERNAL_LIST_CONTAINER_ID = 16711683;

    protected int numPerPage;

    private SqliteCollectionsDao collectionsDao;

    VideoExpandableListAdapter mAdapter;

    String mCurFilter;

    SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

    private ArrayList<RssCataInfo> areaInfosList;
    /**
     * Child channel lists keyed by group position; this map and areaInfosList are the same
     * instances the adapter was built with.
     */
    private HashMap<Integer, List<RssChannelInfo>> childChannels;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getActivity().getString(R.string.no_data));
        // The lists are cleared in place rather than replaced when they already exist, so an
        // adapter built earlier still reads the same instances.
        if (areaInfosList == null) {
            areaInfosList = new ArrayList<RssCataInfo>();
            childChannels = new HashMap<Integer, List<RssChannelInfo>>();
        } else {
            areaInfosList.clear();
            childChannels.clear();
        }
        collectionsDao = SqliteCollectionsDao.getInstance(getActivity().getApplicationContext());
        // Create an empty adapter we will use to display the loaded data.
        if (mAdapter == null) {
            mAdapter = new VideoExpandableListAdapter(getActivity(), areaInfosList, childChannels);
            mAdapter.setCollectionsDao(collectionsDao);
            // The adapter is set up only once, so a repeated onActivityCreated keeps its DAO,
            // channel value and listener.
            mAdapter.setChannel(3);
            mAdapter.setOnAddSubscriptionListener(this);
            setListAdapter(mAdapter);
        }

        // Start out with a progress indicator.
        setListShownNoAnimation(false);
        // Loading starts before the bind, so categories can arrive while rssCloudBinder is still
        // null; only the subscription callbacks depend on the binder.
        loadData();
        // BIND_AUTO_CREATE starts the service if it is not running, and the binder arrives later
        // through onServiceConnected.
        getActivity().bindService(new Intent(getActivity(), RssCloudService.class), this, android.content.Context.BIND_AUTO_CREATE);
    }

    /**
     * Each call starts a new task, so this method serves both the first load and a retry from the
     * empty view.
     */
    private void loadData() {
        ContentCenterVideoCataLoadTask videoCataTask = new ContentCenterVideoCataLoadTask(getActivity());
        videoCataTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                // Clearing before the fetch makes a reload replace the categories instead of
                // appending a second copy.
                areaInfosList.clear();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onUpdateProgress(Object progress) {
                if (progress != null) {
                    // Categories are added one at a time with no refresh here, so the list redraws
                    // only once, in onPostExecute.
                    areaInfosList.add((RssCataInfo) progress);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                mAdapter.notifyDataSetChanged();
                // The task can finish after the fragment's view is gone, and
                // setListShownNoAnimation needs the view.
                if (getView() != null) {
                    setListShownNoAnimation(true);
                }
            }
        });
        videoCataTask.execute(WebInterfaces.RESOURCE_VIDEO_CATA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_np_expandable, null);
        FrameLayout rootFrame = (FrameLayout) root;
        // The layout's own ids are swapped for the internal ids so the base list fragment can find
        // its progress, list and empty views.
        rootFrame.findViewById(R.id.progressContainer).setId(INTERNAL_PROGRESS_CONTAINER_ID);
        rootFrame.findViewById(R.id.listContainer).setId(INTERNAL_LIST_CONTAINER_ID);
        TextView tv_loading = (TextView) rootFrame.findViewById(R.id.tvLoading);
        tv_loading.setText(R.string.loading_newspaper_please_wait);
        View emptyView = rootFrame.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.checkNetwork(getActivity())) {
                    // Tapping the empty view retries the load only when NetUtil reports a network,
                    // and otherwise shows the no-network toast.
                    loadData();
                } else {
                    ToastManager.showNoNetWorkMessage(getActivity());
                }
            }
        });
        emptyView.setId(INTERNAL_EMPTY_ID);
        return rootFrame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bindService call made in onActivityCreated.
        getActivity().unbindService(this);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        int childGroupKey = groupPosition;
        // Expanding a group opens the video list of that category
        startContentCenterVideoActivity(groupPosition);
        // The group's child list is reset to a new empty list every time the group expands.
        childChannels.put(childGroupKey, new ArrayList<RssChannelInfo>());
        if (childChannels.get(childGroupKey) == null) {
            Log.i(TAG, "load from web for child group:" + childGroupKey);
        } else {
            Log.i(TAG, "load from local for child group:" + childGroupKey);
        }
        super.onGroupExpand(groupPosition);
    }

    private void startContentCenterVideoActivity(int groupPosition) {
        Intent intent = new Intent(getActivity(), AddVideoActivity.class);
        RssCataInfo rssCateInfo = areaInfosList.get(groupPosition);
        // Sets resource type 3 on the shared category object itself before it is passed as the
        // "cata" extra.
        rssCateInfo.setResourceType(3);
        intent.putExtra("cata", rssCateInfo);
        // Request code 1 makes the returned result collapse the group in onActivityResult.
        startActivityForResult(intent, SUBCHILD_ACTIVITY_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        RssChannelInfo channelInfo = (RssChannelInfo) mAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelInfo);
        intent.putExtra("from", "contentCenter");
        // Content-center channels are opened under category id "-3", the same id onAddSubscription
        // sends to the service.
        intent.putExtra("cataId", "-3");
        startActivityForResult(intent, CHANNEL_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        // Returning true marks the click as handled.
        return true;
    }

    private RssCloudService.RssCloudBinder rssCloudBinder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        rssCloudBinder = (RssCloudService.RssCloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onAddSubscription(RssChannelInfo channelInfo) {
        // If the service is not yet connected the subscription is dropped, but the statistic below
        // is still recorded.
        if (rssCloudBinder != null) {
            rssCloudBinder.addSubscription("-3", channelInfo.getUuid(), channelInfo.getChannel(),
                    channelInfo.getResourceType());
        }
        StatWrapper.onAddSubscribe(getActivity());
    }

    @Override
    public void onDelSubscription(RssChannelInfo channelInfo) {
        // Besides removing the subscription, the channel's locally stored cover image is deleted
        // if it exists.
        if (rssCloudBinder != null && channelInfo != null) {
            rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
            String coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
            File coverFile = new File(coverPath);
            if (coverFile.exists()) {
                coverFile.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHANNEL_REQUEST_CODE && data != null) {
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            if (isAdded) {
                // Only a positive isAdded result marks the adapter as added and redraws it; a
                // missing intent or a false value changes nothing.
                mAdapter.setAdded(true);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == SUBCHILD_ACTIVITY_REQUEST_CODE && data != null) {
            // If the result carries no group position, group 0 is collapsed.
            int groupPosition = data.getIntExtra(groupPositionKey, 0);
            getListView().collapseGroup(groupPosition);
        }
    }
}
