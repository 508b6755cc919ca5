/*
 * Shows a paged list of channel entries in a single list fragment placed in the activity's content
 * area, with a title bar, swipe-right and back navigation that return a group position to the
 * caller. The activity copies the intent's "bundle" extra into the fragment's arguments, and those
 * arguments (request URL, area or search keyword, title) drive everything the fragment loads. The
 * fragment's loadData formats a request URL from the arguments and curPage, runs an async task
 * that appends channels to channelList and saves missing icons, and hands the task loadHandler,
 * whose page info decides whether another page may be fetched or the loading footer is removed.
 * onScroll fetches the next page when the last row is visible and loadingMore is false.
 * Subscription clicks from the adapter go to a bound RssCloudService binder, and results from the
 * channel screen mark the matching entry as added.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.NPHotRecommendAsyncTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * NP列表，包含标题栏
 * 
 */
public class NPCommonListFragmentActivity extends DefaultFragmentActivity {

    /**
     * Argument key telling the fragment to show its title bar; the activity always sets it to
     * true.
     */
    public static final String titleBarkey = "isTitleBarShow";

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // only added on the first creation.
        if (fm.findFragmentById(android.R.id.content) == null) {
            NPCommonListFragment list = new NPCommonListFragment();
            // The launching intent must carry a "bundle" extra; without it putBoolean throws a
            // NullPointerException.
            Bundle bundleExtra = getIntent().getBundleExtra("bundle");
            bundleExtra.putBoolean(titleBarkey, true);
            list.setArguments(bundleExtra);
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
        setGestureDetector();
    }

    private void setGestureDetector() {
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

            // A rightward fling leaves the screen the same way the back key does.
            public void onFling2RightDetected() {
                finishWithGroupPositionKey();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithGroupPositionKey();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events the detector reports as handled are consumed here and never reach the list or
        // other child views.
        if (gestureDetector.onTouchEvent(ev))
            return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads groupPosition from the same "bundle" extra (0 when absent) and returns it with
     * RESULT_OK, so the caller can restore its state.
     */
    private void finishWithGroupPositionKey() {
        Intent data = new Intent();
        int groupPosition = getIntent().getBundleExtra("bundle").getInt("groupPosition");
        data.putExtra("groupPosition", groupPosition);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    public static class NPCommonListFragment extends ListFragment implements NPChannelAdapter.SubscriptionListener,
            ServiceConnection, AbsListView.OnScrollListener {
        private static final String TAG = NPCommonListFragment.class.getSimpleName();
        /**
         * These ids replace the layout's ids in onCreateView so that the support ListFragment's
         * internal lookups in setEmptyText and setListShownNoAnimation find the custom containers.
         */
        static final int INTERNAL_EMPTY_ID = 0x00ff0001;
        static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
        static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
        SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
        String mCurFilter;
        NPChannelAdapter mAdapter;
        ArrayList<RssChannelInfo> channelList;
        private static final int CHANNEL_REQUEST_CODE = 0;
        View loadingMoreFootView;
        /**
         * Shared image loader instance used to fetch channel icons that are not yet on disk.
         */
        SSImageLoader mImageLoader = SSImageLoader.getInstance();
        protected static final String isFooterViewRemovedKey = "footerViewRemoved";
        private static final int NP_LOADER_ID = 0;
        protected static final int COVER_DOWNLOAD_FINISHED = 30;
        /**
         * 1-based page number used in the request URL; it starts at 0 and loadData raises it to 1
         * before the first request.
         */
        int curPage;
        /**
         * Page size taken from the latest page info; onScroll uses it to detect a first page that
         * fits on screen without scrolling.
         */
        protected int numPerPage;
        /**
         * Starts true so onScroll cannot fetch until loadHandler reports that more pages exist; it
         * also blocks duplicate fetches while one is running.
         */
        boolean loadingMore = true;
        private SqliteCollectionsDao collectionsDao;
        /**
         * Handles what == 0 by refreshing the adapter and what == 1 by reading an RssPageInfo from
         * msg.obj; this handler is passed to the load task.
         */
        private Handler loadHandler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0 :
                        mAdapter.notifyDataSetChanged();
                        break;

                    case 1 :
                        if (msg.obj != null) {
                            RssPageInfo pageInfo = (RssPageInfo) msg.obj;
                            // Example: totalPage 3 and curPage 1 clears loadingMore so the next
                            // scroll to the bottom fetches page 2; at curPage 3 the pages match,
                            // so the footer is removed and loadingMore stays true. A totalPage of
                            // 0 changes neither.
                            if (pageInfo.getTotalPage() > curPage) {
                                loadingMore = false;
                            } else if (pageInfo.getTotalPage() > 0 && pageInfo.getTotalPage() == curPage) {
                                // Stored in the arguments so that onCreateView does not add the
                                // footer again when the view is recreated.
                                getArguments().putBoolean(isFooterViewRemovedKey, true);
                                if (getView() != null) {// 判断fragment是否可见，去除不可见时导致的空指针异常
                                    getListView().removeFooterView(loadingMoreFootView);
                                }
                            }
                            numPerPage = pageInfo.getNumPerPage();
                        }
                        break;
                }
            }
        };

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Give some text to display if there is no data.
            setEmptyText(getActivity().getString(R.string.no_data));

            setHasOptionsMenu(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // The list object is reused when the view is recreated and is emptied because loadData
            // appends to it again.
            if (channelList == null) {
                channelList = new ArrayList<RssChannelInfo>();
            } else {
                channelList.clear();
            }
            // The adapter and DAO are set up once per fragment instance; later calls keep the same
            // adapter bound to the same channelList.
            if (mAdapter == null) {
                mAdapter = new NPChannelAdapter(getActivity(), channelList);
                collectionsDao = SqliteCollectionsDao.getInstance(getActivity().getApplicationContext());
                mAdapter.setCollectionsDao(collectionsDao);
                mAdapter.setBitmapScaled(2);
                mAdapter.setSubscriptionListener(this);
                setListAdapter(mAdapter);
            }
            // Shows the progress container until the task's onPostExecute reveals the list.
            setListShownNoAnimation(false);
            loadData();

            // rssCloudBinder stays null until the service connects, so subscription callbacks made
            // before then skip the service call.
            getActivity().bindService(new Intent(getActivity(), RssCloudService.class), this, android.content.Context.BIND_AUTO_CREATE);
        }

        final void loadData() {
            NPHotRecommendAsyncTask hotRecommendAsyncTask = new NPHotRecommendAsyncTask(getActivity(),
                    new AsyncTaskListenerImpl() {

                        public void onPreExecute() {
                            super.onPreExecute();
                        };

                        // Results are appended rather than replacing the list, so each fetched
                        // page extends the entries already shown.
                        public void onPostExecute(Object obj) {
                            super.onPostExecute(obj);
                            if (obj != null) {
                                channelList.addAll((List<RssChannelInfo>) obj);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The task can finish after the view is destroyed, and
                            // setListShownNoAnimation needs the view to exist.
                            if (getView() != null) {
                                setListShownNoAnimation(true);
                            }
                        };

                        // Called per channel to cache its icon: it stops when the image URL or
                        // uuid is empty, or when the local path is blank or already exists.
                        // Otherwise it loads the image, saves it as a PNG at that path and
                        // refreshes the list.
                        public void onUpdateProgress(Object obj) {
                            super.onUpdateProgress(obj);
                            if (obj != null) {
                                RssChannelInfo channelInfo = (RssChannelInfo) obj;
                                if (channelInfo.getImgUrl() == null || channelInfo.getImgUrl().equals("")) {
                                    return;
                                }
                                if (channelInfo.getUuid() == null || channelInfo.getUuid().equals("")) {
                                    return;
                                }
                                final String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(channelInfo
                                        .getImgUrl());
                                if (TextUtils.isBlank(path) || new File(path).exists()) {
                                    return;
                                }
                                mImageLoader.loadImage(channelInfo.getImgUrl(), new OnLoadingListener() {

                                    public void onStarted(String imageUri, View view) {
                                    }

                                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null) {
                                            Utils.savePNG(loadedImage, path);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    public void onFailed(String imageUri, View view, LoadingException loadingException) {
                                    }

                                    public void onCancelled(String imageUri, View view) {
                                    }
                                });
                            }

                        };
                    });
            hotRecommendAsyncTask.setCollectionsDao(collectionsDao);
            hotRecommendAsyncTask.setLoadHandler(loadHandler);
            // Keeps any later page number and raises 0 to the first page.
            curPage = curPage > 1 ? curPage : 1;
            Log.i(TAG, "curPage: " + curPage);
            hotRecommendAsyncTask.execute(formatRequestUrl());
        }

        /**
         * Fills the placeholders of the "requestUrl" argument, so its pattern must match the mode:
         * a search takes the keyword and page, an area takes the area id and page, and otherwise
         * only the page. Search wins over area, and -10 marks a missing areaId. Example: a pattern
         * with two %d, areaId 5 and curPage 2 gives 5 and 2 in those places.
         */
        private String formatRequestUrl() {
            String requestUrl = getArguments().getString("requestUrl");
            int areaId = getArguments().getInt("areaId", -10);
            String hotRecommendRequestUrl;
            if (getArguments().getBoolean("isSearch", false)) {
                String keyWord = getArguments().getString("keyWord");
                hotRecommendRequestUrl = String.format(requestUrl, keyWord, curPage);
            } else if (areaId != -10) {
                hotRecommendRequestUrl = String.format(requestUrl, areaId, curPage);
            } else {
                hotRecommendRequestUrl = String.format(requestUrl, curPage);
            }
            return hotRecommendRequestUrl;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_list_np_common, null);

            // Re-ids the containers to the internal ids declared above.
            root.findViewById(R.id.progressContainer).setId(INTERNAL_PROGRESS_CONTAINER_ID);
            root.findViewById(R.id.listContainer).setId(INTERNAL_LIST_CONTAINER_ID);

            View emptyView = root.findViewById(R.id.empty);
            // Tapping the empty view retries the load when the network is available and otherwise
            // shows the no-network toast.
            emptyView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (NetUtil.checkNetwork(getActivity())) {
                        loadData();
                    } else {
                        ToastManager.showNoNetWorkMessage(getActivity());
                    }
                }
            });
            emptyView.setId(INTERNAL_EMPTY_ID);
            ListView lvContent = (ListView) root.findViewById(android.R.id.list);
            // The footer is only added while more pages may exist; otherwise loadingMoreFootView
            // stays null.
            if (!getArguments().getBoolean(isFooterViewRemovedKey)) {
                loadingMoreFootView = inflater.inflate(R.layout.listview_footer_more, null);
                lvContent.addFooterView(loadingMoreFootView);
            }
            lvContent.setFooterDividersEnabled(true);
            lvContent.setOnScrollListener(this);

            // The title bar is only shown when the titleBarkey argument is true.
            if (getArguments().getBoolean(titleBarkey)) {
                showTitleBar(root);
            }
            return root;
        }

        private void showTitleBar(RelativeLayout root) {
            root.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            // Search results get a fixed title, and other lists use the "areaName" argument.
            if (!getArguments().getBoolean("isSearch", false)) {
                ((TextView) root.findViewById(R.id.tvTitle)).setText(getArguments().getString("areaName"));
            } else {
                ((TextView) root.findViewById(R.id.tvTitle)).setText("搜索结果");
            }
            ImageView btnBack = (ImageView) root.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through the activity's onBackPressed so that the group position result
                    // is still set.
                    getActivity().onBackPressed();
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i(TAG, "onDestroy");
            // Matches the bindService call in onActivityCreated.
            getActivity().unbindService(this);
        }

        public void onListItemClick(ListView l, View v, int position, long id) {
            Log.i("LoaderCustom", "Item clicked: " + id);
            // The footer row sits at position channelList.size(), so this skips clicks on it.
            if (position < channelList.size()) {
                RssChannelInfo channelInfo = channelList.get(position);
                Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
                intent.putExtra("channelInfo", channelInfo);
                intent.putExtra("from", "contentCenter");
                intent.putExtra("position", position);
                intent.putExtra("cataId", "-2");// 内容中心目录id为-2
                // The channel screen's answer comes back through onActivityResult with this
                // request code.
                startActivityForResult(intent, CHANNEL_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
            }
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result marks an entry as added (state 2): a position above -1 is used directly as
            // an index into channelList, and otherwise the entry is found by the returned
            // channel's uuid and the first match is updated.
            if (requestCode == CHANNEL_REQUEST_CODE && data != null) {
                boolean isAdded = data.getBooleanExtra("isAdded", false);
                int position = data.getIntExtra("position", -1);
                RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
                if (isAdded) {
                    if (position > -1) {
                        RssChannelInfo channelInfo2 = channelList.get(position);
                        channelInfo2.setAddState(2);
                    } else if (channelInfo != null) {
                        String uuid = channelInfo.getUuid();
                        for (int i = 0; i < channelList.size(); i++) {
                            RssChannelInfo channelInfo2 = channelList.get(i);
                            if (channelInfo2.getUuid() == uuid || channelInfo2.getUuid().equals(uuid)) {
                                channelInfo2.setAddState(2);
                                break;
                            }
                        }
                    }
                    // Tells the adapter something was added, then redraws the rows.
                    mAdapter.setAdded(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAddSubscription(RssChannelInfo channelInfo) {
            // Uses the same catalog id "-2" that is passed to the channel screen; the statistics
            // call runs even when the binder is not connected.
            if (rssCloudBinder != null) {
                rssCloudBinder.addSubscription("-2", channelInfo.getUuid(), channelInfo.getChannel(),
                        channelInfo.getResourceType());
            }
            StatWrapper.onAddSubscribe(getActivity());
        }

        @Override
        public void onDelSubscription(RssChannelInfo channelInfo) {
            if (rssCloudBinder != null && channelInfo != null) {
                rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
                // The cover image is stored under a path derived from the uuid and is removed from
                // disk along with the subscription.
                String coverPath = ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getUuid());
                File f = new File(coverPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        private RssCloudService.RssCloudBinder rssCloudBinder;

        /**
         * The service runs in-process, so the binder is cast directly to RssCloudBinder.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            rssCloudBinder = (RssCloudService.RssCloudBinder) service;
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fetches more when there is more than one row (the footer counts), the last row is
            // visible, and either the list has scrolled or it holds exactly one page plus the
            // footer. Example: numPerPage 10, totalItemCount 11, firstVisibleItem 0 and
            // visibleItemCount 11 triggers a fetch even though the list cannot scroll.
            if (totalItemCount > 1 && (firstVisibleItem > 0 || totalItemCount - 1 == numPerPage)
                    && visibleItemCount + firstVisibleItem == totalItemCount) {
                if (!loadingMore) {
                    if (NetUtil.checkNetwork(getActivity())) {
                        // Setting the flag before loading stops repeated scroll callbacks from
                        // starting more requests; only page info in loadHandler clears it again.
                        loadingMore = true;
                        curPage++;
                        loadData();
                    } else {
                        ToastManager.showNoNetWorkMessage(getActivity());
                    }
                }
            }
        }

    }
}
