/*
 * Shows a user's favorite RSS items in a swipeable pager, loading them a page at a time from the
 * favorites store through an async task and jumping to the item whose id arrived in the intent.
 * onCreate binds to RssCloudService, inflates the layout, builds the adapter over a shared list
 * and then starts the first page load. Each item the task reports as progress is appended to the
 * adapter and counted, so the pager can move to the requested id when it appears. Scroll callbacks
 * show first and last article toasts once the first load finishes. Subscription requests from
 * article fragments go to the service binder once it is connected.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.FavoriteViewPagerContentLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.RssViewPagerContentLoadTask;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.ArrayList;

public class RssChannelContentReadActivity extends DefaultFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener,
        NewRssArticleFragment.OnAddRssSubscriptionListener, ServiceConnection {
    /**
     * pagerAdapter
     */
    private RssViewPagerFragmentAdapter adapter;

    /**
     * viewPager
     */
    private ViewPager viewPager;

    /**
     * 要定位显示的条目id
     */
    protected String intentId;

    /**
     * 进度条等待view
     */
    private View pbWait;

    /**
     * 当前页数
     */
    private int nowPage = 1;

    private ArrayList<RssChannelItemInfo> channelItemList;

    private Context context;


    private RssViewPagerContentLoadTask moreTask;

    /**
     * 是否在loadmore
     */
    protected boolean loadingMore = true;

    private int currentPosition;

    private String TAG = RssChannelContentReadActivity.class.getSimpleName();

    private SqliteSiteDao siteDao;

    /**
     * xml布局
     */
    private View viewPagerLayout;

    private RssCloudService.RssCloudBinder rssCloudBinder;
    private boolean isSpecial = true;
    private SqliteFavoriteDao favoriteDao;
    private boolean initload = false;

    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intentId = getIntent().getStringExtra("id");
        // The "position" extra is 1-based, so 5 gives index 4; a missing extra gives the default 1
        // and so index 0.
        startPosition = getIntent().getIntExtra("position", 1) - 1;
        // Binding is asynchronous, so rssCloudBinder stays null until onServiceConnected runs,
        // which is why onAddChannel checks it.
        bindService(new Intent(this, RssCloudService.class), this, BIND_AUTO_CREATE);
        // Order matters: injectViews assigns viewPager and pbWait, setViewPager needs viewPager,
        // and the load task's listener uses adapter, favoriteDao and pbWait.
        injectViews();
        setViewPager();
        getFovriteViewPagerInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setViewPager() {
        favoriteDao = SqliteFavoriteDao.getInstance(getApplicationContext(), SaveLoginInfo.getUsername(this));
        channelItemList = new ArrayList<RssChannelItemInfo>();
        adapter = new RssViewPagerFragmentAdapter(getSupportFragmentManager(), channelItemList, this);
        adapter.setAdapaterType(RssViewPagerFragmentAdapter.FAVORITE_TYPE);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
    }

    private void getFovriteViewPagerInfo() {
        int positionNumber = getIntent().getIntExtra("position", 0);
        // Pages hold 20 items: position 45 gives (44)/20+1 = 3, position 20 gives page 1, and
        // position 21 gives page 2; a missing extra gives (-1)/20+1 = 1 through truncating integer
        // division.
        nowPage = (positionNumber - 1) / 20 + 1;
        initFavoriteLoadTask();
    }

    /**
     * Increments once per item reported through favoriteOnUpdateProgress, so when the item
     * matching intentId arrives it holds the count of items added before it.
     */
    private int positionFromFavoriteActivity = 0;

    /**
     * 描述：初始化任务
     */
    private void initFavoriteLoadTask() {
        FavoriteViewPagerContentLoadTask favriteLoadTask = new FavoriteViewPagerContentLoadTask(this);
        favriteLoadTask.setFavoriteDao(favoriteDao);
        favriteLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                pbWait.setVisibility(View.VISIBLE);
                // Empties the adapter before the page's items start arriving as progress updates.
                adapter.clear();
            }

            @Override
            public void onUpdateProgress(Object obj) {
                favoriteOnUpdateProgress(obj);
            }

            @Override
            public void onPostExecute(Object obj) {
                final RssPageInfo rssPageInfo = (RssPageInfo) obj;
                // Once set, onPageScrolled may show toasts, so page changes caused by filling the
                // pager do not trigger them.
                if (!initload)
                    initload = true;
                new Runnable() {

                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        pbWait.setVisibility(View.GONE);
                    }
                }.run();
                // loadingMore starts true and turns false only when pages remain beyond nowPage;
                // with totalPage 3 and nowPage 3 it stays true and the last-article toast is
                // allowed.
                if (rssPageInfo.getTotalPage() > nowPage)
                    loadingMore = false;
            }
        });
        favriteLoadTask.setPageNo(nowPage);
        favriteLoadTask.execute();
    }

    /**
     * 描述：解析布局文件
     */
    private void injectViews() {
        viewPagerLayout = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
        setContentView(viewPagerLayout);
        viewPager = (ViewPager) viewPagerLayout.findViewById(R.id.vpReadContent);
        // 占位view
        pbWait = viewPagerLayout.findViewById(R.id.pbRssReadWait);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 1 and 2 match ViewPager's dragging and settling states: a drag sets the flag, and a
        // settle clears it, so toasts fire only when a drag at an edge does not settle onto
        // another page.
        if (state == 1) {
            isSpecial = true;
        } else if (state == 2) {
            isSpecial = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (initload) {
            // Offset 0 at position 0 means the user is dragging against the first page; the next
            // branch handles the last item in the list.
            if (position == 0 && positionOffsetPixels == 0 && isSpecial) {
                ToastManager.showTextToast(this, getString(R.string.message_fisrt_article));
            } else if (position == (channelItemList.size() - 1) && positionOffsetPixels == 0 && loadingMore
                    && isSpecial) {
                ToastManager.showTextToast(context, R.string.message_last_article);
            }
        }
    }

    /**
     * Advances nowPage and appends the next page's items through the same progress handler; unlike
     * the first load, it does not clear the adapter or hide the progress view.
     */
    private void loadMoreFavoriteChannels() {
        nowPage++;
        FavoriteViewPagerContentLoadTask moreTask = new FavoriteViewPagerContentLoadTask(this);
        moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onUpdateProgress(Object obj) {
                favoriteOnUpdateProgress(obj);
            }

            @Override
            public void onPostExecute(Object obj) {
            }
        });
        moreTask.setFavoriteDao(favoriteDao);
        moreTask.setPageNo(nowPage);
        moreTask.execute();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        String username = SaveLoginInfo.getUsername(context);
        RssChannelItemInfo item = channelItemList.get(position);
        String itemId = item.getId();
        // 记录当前用户已读
        if (siteDao != null) {
            // The readers are kept as one string, and the current user is added only when the
            // string does not already contain the username; nothing is recorded while siteDao is
            // null.
            String usernames = siteDao.getSiteInfo(itemId).getAlreadyReadedUsers();
            if (!usernames.contains(username))
                siteDao.updateReadUsers(itemId, username);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    private void favoriteOnUpdateProgress(Object obj) {
        RssChannelItemInfo tempItem = (RssChannelItemInfo) obj;
        adapter.add(tempItem);
        adapter.notifyDataSetChanged();
        // When the requested item arrives, the pager jumps to its index, which is the counter's
        // value before the increment below.
        if (tempItem.getId().equals(intentId)) {
            viewPager.setCurrentItem(positionFromFavoriteActivity);
        }
        positionFromFavoriteActivity++;
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String cataId, int position) {
        // Stores the current time as the subscription version before forwarding; if the service is
        // not yet bound, only the version is saved.
        RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
        if (rssCloudBinder != null)
            rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), channelInfo.getChannel(),
                    channelInfo.getResourceType());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        rssCloudBinder = (RssCloudService.RssCloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * 描述：返回点击的item的position
     *
     * @return
     */
    @Override
    public int getOnItemClickPosition() {
        // Returns the 0-based index derived from the intent in onCreate.
        return startPosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Asks the adapter for the fragment at the current page and forwards the result only when
        // that fragment is a BookDetailFragment.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentPosition);
        if (fragment instanceof BookDetailActivity.BookDetailFragment) {
            ((BookDetailActivity.BookDetailFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
}
