/*
 * Lists a channel's articles, either an RSS channel or a newspaper (resource type 2), one page at
 * a time. Pages come from the server through the online tasks, which also receive the site DAO, or
 * from the site cache through the local tasks. One item list backs both the ListView and a
 * ViewPager, so tapping a row opens that article in the pager and swiping past the end loads the
 * next page. Subscribing goes through AddSubscriptionTask and the bound RssCloudService binder,
 * and the activity result reports isAdded, position and channelInfo back to the caller.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.ChannelContentLoadLocalTask;
import com.gartetor.logic.ChannelContentLoadOnLineTask;
import com.gartetor.logic.NPChannelContentLoadLocalTask;
import com.gartetor.logic.NPChannelContentLoadOnLineTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

import java.util.ArrayList;

/**
 * 一个频道(RSS频道或报纸)的文章列表：在线分页加载并缓存到站点表，无网络或取不到时读缓存；
 * 点一篇文章在本页左右翻看；可订阅该频道，订阅结果(isAdded、position、channelInfo)返回给打开它的页面。
 */
public class RssChannelContentActivity extends DefaultFragmentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, ViewPager.OnPageChangeListener, RssChannelContentAdapter.OnRssItemClickListener,
		NewRssArticleFragment.OnAddRssSubscriptionListener, ServiceConnection {

	private Context context;
	private RssChannelInfo channelInfo;
	private String uuid;
	private String cataId;
	private int position;
	/**
	 * Newspaper channels use the NP tasks and list URL; decided once from resource type 2.
	 */
	private boolean isNp;

	private TextView tvTitle;
	private Button btnSubscribe;
	private ListView lvArticles;
	private View pbWait;
	private View tvEmpty;
	private View footerView;
	private ViewPager vpArticles;

	/**
	 * Shared by listAdapter and pagerAdapter, so every change must notify both adapters.
	 */
	private ArrayList<RssChannelItemInfo> itemList;
	private RssChannelContentAdapter listAdapter;
	private RssViewPagerFragmentAdapter pagerAdapter;
	private SqliteSiteDao siteDao;
	private SqliteCollectionsDao collectionsDao;
	private RssCloudService.RssCloudBinder rssCloudBinder;

	private MyAsyncTask<String, RssChannelItemInfo, Void> loadTask;
	/**
	 * nowPage counts pages requested so far (1-based once loading starts); totalPage comes from
	 * the last successful page, and hasMore compares the two.
	 */
	private int nowPage = 0;
	private int totalPage = 1;
	/**
	 * True while a page task runs; onScroll fires repeatedly, and this keeps it from starting
	 * overlapping loads.
	 */
	private boolean loading;
	/**
	 * Chosen at start from network state; later set to true only by the cache fallback in
	 * onPageLoaded.
	 */
	private boolean offline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.rss_channel_articles);
		Intent intent = getIntent();
		channelInfo = intent.getParcelableExtra("channelInfo");
		position = intent.getIntExtra("position", -1);
		cataId = intent.getStringExtra("cataId");
		// The caller's category id wins; the channel's own id is used only when none was passed.
		if (cataId == null) {
			cataId = channelInfo.getCataId();
		}
		uuid = channelInfo.getUuid();
		isNp = channelInfo.getResourceType() == 2;
		siteDao = SqliteSiteDao.getInstance(getApplicationContext(), uuid);
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());

		tvTitle = (TextView) findViewById(R.id.tvRssChannelArticlesTitle);
		btnSubscribe = (Button) findViewById(R.id.btnRssChannelArticlesSubscribe);
		lvArticles = (ListView) findViewById(R.id.lvRssChannelArticles);
		pbWait = findViewById(R.id.pbRssChannelArticlesWait);
		tvEmpty = findViewById(R.id.tvRssChannelArticlesEmpty);
		vpArticles = (ViewPager) findViewById(R.id.vpRssChannelArticles);
		findViewById(R.id.ivRssChannelArticlesBack).setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		tvTitle.setText(channelInfo.getChannel());

		// Footer is hidden at first and non-selectable; it is shown only while pages after the
		// first are loading.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, lvArticles, false);
		footerView.setVisibility(View.GONE);
		lvArticles.addFooterView(footerView, null, false);
		itemList = new ArrayList<RssChannelItemInfo>();
		listAdapter = new RssChannelContentAdapter(this, itemList);
		listAdapter.setSiteDao(siteDao);
		listAdapter.setCurChannelTitle(channelInfo.getChannel());
		listAdapter.setOnRssItemClickListener(this);
		lvArticles.setAdapter(listAdapter);
		lvArticles.setOnScrollListener(this);

		pagerAdapter = new RssViewPagerFragmentAdapter(getSupportFragmentManager(), itemList, this);
		pagerAdapter.setAdapaterType(RssViewPagerFragmentAdapter.COLECTION_TYPE);
		pagerAdapter.setChannelUuid(uuid);
		pagerAdapter.setCataId(cataId);
		vpArticles.setAdapter(pagerAdapter);
		vpArticles.setOnPageChangeListener(this);

		// resetAddState reads collectionsDao, so it must run after the DAO is created above.
		resetAddState();
		offline = !NetUtil.checkNetwork(this);
		loadNextPage();
		// The binder arrives later in onServiceConnected, so onAddChannel checks it for null
		// before use.
		bindService(new Intent(this, RssCloudService.class), this, BIND_AUTO_CREATE);
	}

	/** 按订阅表显示订阅按钮 */
	private void resetAddState() {
		// Counts as subscribed when the collections table holds this channel for the current
		// school id and username.
		boolean added = collectionsDao.getSiteInfo(uuid, SaveLoginInfo.getSchoolId(this),
				SaveLoginInfo.getUsername(this)) != null;
		btnSubscribe.setEnabled(!added);
		btnSubscribe.setText(added ? R.string.rss_subscribed : R.string.rss_subscribe);
	}

	/**
	 * 加载下一页：在线时从服务器取(同时写入缓存)，离线时从缓存取
	 */
	private void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		// Incremented before the request, so the first call asks for page 1.
		nowPage++;
		AsyncTaskListenerImpl listener = new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				// Items arrive one at a time; empty channel uuid, category id or source are filled
				// from this channel before the item is shown.
				RssChannelItemInfo item = (RssChannelItemInfo) obj;
				if (StringUtil.isEmpty(item.getChnlUuid())) {
					item.setChnlUuid(uuid);
				}
				if (StringUtil.isEmpty(item.getCataId())) {
					item.setCataId(cataId);
				}
				if (StringUtil.isEmpty(item.getSource())) {
					item.setSource(channelInfo.getChannel());
				}
				listAdapter.add(item);
				pagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object obj) {
				onPageLoaded((RssPageInfo) obj);
			}
		};
		// First page shows the full-screen spinner; later pages show the list footer.
		if (nowPage == 1) {
			pbWait.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
		if (!offline) {
			if (isNp) {
				NPChannelContentLoadOnLineTask task = new NPChannelContentLoadOnLineTask(this);
				task.setSiteDao(siteDao);
				task.setPageNo(nowPage);
				task.setAsyncTaskListener(listener);
				loadTask = task;
				// The NP list URL takes the encoded uuid, the page number and an empty string; the
				// channel name is passed as a second argument to the task.
				task.execute(String.format(WebInterfaces.RESOURCE_NP_LIST_URL, NetUtil.encodeParamter(uuid), nowPage, ""),
						channelInfo.getChannel());
			} else {
				ChannelContentLoadOnLineTask task = new ChannelContentLoadOnLineTask(this);
				task.setSiteDao(siteDao);
				task.setPageNo(nowPage);
				task.setAsyncTaskListener(listener);
				loadTask = task;
				task.execute(String.format(WebInterfaces.RSS_CHANNEL_URL, NetUtil.encodeParamter(uuid), nowPage),
						channelInfo.getChannel());
			}
		} else {
			// Offline: the local tasks read the requested page from the site cache.
			if (isNp) {
				NPChannelContentLoadLocalTask task = new NPChannelContentLoadLocalTask();
				task.setSiteDao(siteDao);
				task.setPageNo(nowPage);
				task.setAsyncTaskListener(listener);
				loadTask = task;
				task.execute();
			} else {
				ChannelContentLoadLocalTask task = new ChannelContentLoadLocalTask();
				task.setSiteDao(siteDao);
				task.setPageNo(nowPage);
				task.setAsyncTaskListener(listener);
				loadTask = task;
				task.execute();
			}
		}
	}

	private void onPageLoaded(RssPageInfo pageInfo) {
		loading = false;
		pbWait.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		// A null result on a later page rolls the page back and sets totalPage equal to it.
		// Example: page 3 fails, so nowPage and totalPage both become 2 and hasMore is false, so
		// scrolling does not keep retrying.
		if (pageInfo != null) {
			totalPage = pageInfo.getTotalPage();
		} else if (nowPage > 1) {
			nowPage--;
			totalPage = nowPage; // 无网时不自动重试本页(布局刷新会再触发onScroll)
		}
		// An online first page that yielded no items switches to the cache and starts again from
		// page 1; since offline is then true, this fallback runs at most once. Returning early
		// leaves the empty view alone until the cache result arrives.
		if (!offline && nowPage == 1 && itemList.size() == 0) {
			// 取不到在线内容时读缓存
			offline = true;
			nowPage = 0;
			loadNextPage();
			return;
		}
		listAdapter.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(itemList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private boolean hasMore() {
		return nowPage < totalPage;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so a count of 1 means no articles and never triggers
		// a load; otherwise a load starts when the last row is visible and more pages remain.
		if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore()) {
			loadNextPage();
		}
	}

	@Override
	public void onRssItemClick(RssChannelItemInfo channelItemInfo, int position) {
		vpArticles.setVisibility(View.VISIBLE);
		findViewById(R.id.rlRssChannelArticlesTitle).setVisibility(View.GONE);
		vpArticles.setCurrentItem(position, false);
		markRead(position);
	}

	private void markRead(int index) {
		// Ignores indexes outside the list, for example a pager position reported before items
		// arrive.
		if (index < 0 || index >= itemList.size()) {
			return;
		}
		String username = SaveLoginInfo.getUsername(this);
		String id = itemList.get(index).getId();
		// Only cached articles carry a readers field; the username is added when the stored
		// readers text does not already contain it (a substring check).
		if (siteDao.exist(id)) {
			String readers = siteDao.getSiteInfo(id).getAlreadyReadedUsers();
			if (readers == null || !readers.contains(username)) {
				siteDao.updateReadUsers(id, username);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		markRead(position);
		// Swiping to the last loaded article fetches the next page, like scrolling to the list
		// end.
		if (position == itemList.size() - 1 && hasMore()) {
			loadNextPage();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivRssChannelArticlesBack) {
			onBackPressed();
		} else if (id == R.id.btnRssChannelArticlesSubscribe) {
			// Disabled first so a second tap cannot start another task; the channel takes this
			// screen's category id before being stored.
			btnSubscribe.setEnabled(false);
			channelInfo.setCataId(cataId);
			AddSubscriptionTask task = new AddSubscriptionTask(this, collectionsDao);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					// Stores a new subscription timestamp; onAddChannel then stores one again.
					RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
					onAddChannel(channelInfo, cataId, position);
				}
			});
			task.execute(channelInfo);
		}
	}

	@Override
	public void onAddChannel(RssChannelInfo channelInfo, String cataId, int position) {
		// Also reached from article fragments through OnAddRssSubscriptionListener. The state flag
		// and result use this activity's channel and position, while the cloud call uses the
		// arguments.
		this.channelInfo.setAddState(RssChannelInfo.ADDED);
		RssSharedData.saveSubscriptionVersion(this, System.currentTimeMillis());
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), channelInfo.getChannel(),
					channelInfo.getResourceType());
		}
		resetAddState();
		Intent data = new Intent();
		data.putExtra("isAdded", true);
		data.putExtra("position", this.position);
		data.putExtra("channelInfo", this.channelInfo);
		// The result is set without finishing, so the caller receives it whenever the screen
		// closes.
		setResult(RESULT_OK, data);
	}

	@Override
	public int getOnItemClickPosition() {
		return position;
	}

	@Override
	public void onBackPressed() {
		// Back while an article is open returns to the list, scrolled to the current article and
		// redrawn so read marks and button state are refreshed; only a second back finishes.
		if (vpArticles.getVisibility() == View.VISIBLE) {
			vpArticles.setVisibility(View.GONE);
			findViewById(R.id.rlRssChannelArticlesTitle).setVisibility(View.VISIBLE);
			lvArticles.setSelection(vpArticles.getCurrentItem());
			listAdapter.notifyDataSetChanged();
			resetAddState();
			return;
		}
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		rssCloudBinder = null;
	}

	@Override
	protected void onDestroy() {
		// Cancels any running page task so it cannot call back into the destroyed views; unbinding
		// matches the bind in onCreate.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		unbindService(this);
		super.onDestroy();
	}
}
