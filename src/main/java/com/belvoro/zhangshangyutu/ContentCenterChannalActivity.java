/*
 * Shows a paged list of the resources in one catalog category, read from the "RssCataInfo" intent
 * extra, and lets the user subscribe to or open them. onCreate builds the list and its loading
 * footer, starts a task for page 1 and binds RssCloudService, whose binder carries out the
 * subscription callbacks from the adapter. Each load task streams items through onUpdateProgress
 * into the adapter, downloading missing icons to local files, and its onPostExecute decides
 * whether more pages exist. Scrolling to the end then calls loadMoreResource, coordinated through
 * the shared nowPage, loadingMore and countCurPage fields.
 */
package com.belvoro.zhangshangyutu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.ContentCenterResourceLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.OnControlTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterChannalActivity extends DefaultActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		GestureDetector.OnGestureListener, ServiceConnection, ContentCenterResourceAdapter.SubscriptionListener{

	/**
	 * Request code used when opening a channel with startActivityForResult.
	 */
	private final int CHANNEL_REQUEST_CODE = 0;

	private Context context;
	private ImageView btnBack;
	TextView tv_moreAppIsmaking;
	TextView tvSubTitle;
	ListView lvContent;
	View pbChannelWait;
	View footerView;
	RelativeLayout rlWaitMore;
	ContentCenterResourceLoadTask task;
	private ContentCenterResourceAdapter adapter;
	private List<IResourceInfo> cataList;
	private String cataId;
	private RssCloudService.RssCloudBinder rssCloudBinder;
	protected int nowSecPage = 1;
	private OnControlTaskListener mControlTaskListener;
	private final String TAG = ContentCenterChannalActivity.class
			.getSimpleName();
	
	int resType;
	ContentCenterResourceLoadTask moreTask;
	boolean isCanceled = false;
	/**
	 * Last page number requested: 1 for the initial load, incremented by loadMoreResource before
	 * each further request.
	 */
	int nowPage = 1;
	String url;
	/**
	 * Items per page reported by the last finished task; onScroll compares it with the row count
	 * to allow paging before the list has been scrolled.
	 */
	int countCurPage;
	protected boolean isOnTop;
	/**
	 * Starts true so onScroll cannot start a page load until the first page's onPostExecute finds
	 * more pages.
	 */
	boolean loadingMore = true;
	protected boolean isInitContent;
	private SqliteCollectionsDao collectionsDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_sublist);
		context = this;

		// The extra is required: if it is missing, cataInfo is null and the next line throws
		// NullPointerException.
		RssCataInfo cataInfo = getIntent().getParcelableExtra("RssCataInfo");
		resType = cataInfo.getResourceType();
		url = cataInfo.getChildUrl();
		cataId = cataInfo.getCataId();
		// Fetched before initSubContent because the adapter is given the DAO there.
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		initSubContent();
		tvSubTitle.setText(cataInfo.getCataName());
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		loadResourceData();
		
		// 绑定服务
		Intent intent = new Intent(this, RssCloudService.class);
		// Binding is asynchronous, so rssCloudBinder stays null until onServiceConnected;
		// subscription callbacks before then skip the service call.
		this.bindService(intent, this, BIND_AUTO_CREATE);
	}
	
	
	// Substitutes the page placeholder in the url with the given page number
	private String wrapUrl(String url, int curpage) {
		// Every occurrence is replaced, so "list_p_a_g_e" with page 3 becomes "list_3".
		return url.replace("p_a_g_e", "" + curpage);
	}
	
	/**
	 * Returns true when there is no connection and shows a toast as a side effect.
	 */
	protected boolean noNetwork() {
		boolean hasNetwork = NetUtil.checkNetwork(context);
		if (!hasNetwork) {
			ToastManager.showNoNetWorkMessage(context);
		}
		return !hasNetwork;
	}

	private void initSubContent() {
		cataList = new ArrayList<IResourceInfo>();
		adapter = new ContentCenterResourceAdapter(context, cataList);
		adapter.setCollectionsDao(collectionsDao);
		adapter.setSubscriptionListener(this);

		findViewById(R.id.rlcontent).setVisibility(View.VISIBLE);

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvSubTitle = (TextView) findViewById(R.id.tvTitle);
		tv_moreAppIsmaking = (TextView) findViewById(R.id.tv_moreAppIsmaking);
		
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbChannelWait = findViewById(R.id.pbSubContentWait);
		pbChannelWait.setVisibility(View.VISIBLE);
		
		// Inflated against lvContent without attaching, so the list's layout params apply; it is
		// added as a footer before setAdapter runs below.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, lvContent, false);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button) footerView.findViewById(R.id.btnMore);
		// The more button stays hidden; further pages load only through scrolling in onScroll.
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.addFooterView(footerView);
		lvContent.setFooterDividersEnabled(false);
		lvContent.setOnScrollListener(this);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMore:
			break;
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the bindService call in onCreate.
		unbindService(this);
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. With 20 items per page and 20 items loaded, the
		// total is 21, and if all rows fit on screen, 0 + 21 == 21 triggers a load without
		// scrolling. Otherwise the list must be scrolled (firstVisibleItem > 0) and show its last
		// row.
		if (totalItemCount > 1
				&& ((firstVisibleItem > 0) || (totalItemCount - 1 == countCurPage))) {
			if (visibleItemCount + firstVisibleItem == totalItemCount
					&& !loadingMore) {
				// Set before starting the task so repeated scroll callbacks cannot start a second
				// load for the same page.
				loadingMore = true;
				loadMoreResource();
			}
		}
	}
	
	public void onBackPressed() {
		// Cancels only the page-1 task wrapped by this listener; tasks started by loadMoreResource
		// are not cancelled.
		if (mControlTaskListener != null) {
			mControlTaskListener.onCancelTask();
		}

		super.onBackPressed();
		
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the service runs in this process and returns its own binder.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onAddSubscription(String cataId, IResourceInfo resource) {
		// Channels are registered by uuid, channel and their own resource type; web apps by id and
		// name, with type 10 when isWebApp() is true and 0 otherwise. The statistic below is
		// recorded even when the binder is null or the resource is neither type.
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(),
						channelInfo.getChannel(), channelInfo.getResourceType());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, appInfo.getId(),
						appInfo.getName(),
						appInfo.isWebApp() ? 10 : 0);
			}
		}
		StatWrapper.onAddSubscribe(context);
	}

	@Override
	public void onDelSubscription(String cataId, IResourceInfo resource) {
		// Removes the subscription, then deletes the cached cover image stored under the same id.
		// If the binder is null, coverPath stays null and no file is touched.
		String coverPath = null;
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null && channelInfo != null) {
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(),
						channelInfo.getResourceType());
				coverPath = ResourcePathGenerator
						.getLocalImagePathById(channelInfo.getUuid());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null && appInfo != null) {
				rssCloudBinder
						.deleteSubscription(
								appInfo.getId(),
								appInfo.isWebApp() ? 10
										: 0);
				coverPath = ResourcePathGenerator
						.getLocalImagePathById(appInfo.getId());
			}
		}
		if (coverPath != null) {
			File coverFile = new File(coverPath);
			if (coverFile.exists()) {
				coverFile.delete();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while offline; the toast comes from noNetwork.
		if (noNetwork()) {
			return;
		}
		IResourceInfo resource = (IResourceInfo) adapter.getItem(position);
		if (resource instanceof RssChannelInfo) {
			gotoChannelContentActivity(position, resource);
		} else if (resource instanceof WebAppInfo) {

		}
	}

	/**
	 * Builds the page-1 task and a control listener around it, then runs it at once through that
	 * listener so onBackPressed can cancel it.
	 */
	private void loadResourceData() {
		task = new ContentCenterResourceLoadTask(context);
		task.setCollectionsDao(collectionsDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			
			@Override
			public void onPreExecute() {
				// Empties the adapter so a load always starts from an empty list.
				adapter.clear();
				rlWaitMore.setVisibility(View.GONE);
				lvContent.setFooterDividersEnabled(false);
			}
			
			public void onUpdateProgress(Object obj) {
				resourceOnUpdateProgress(obj);
			}
			
			public void onPostExecute(Object obj) {
				notifyDataChanged();
				// The task result is assumed to be an RssPageInfo.
				RssPageInfo pageInfo = (RssPageInfo) obj;
				// With 3 total pages and nowPage 1, paging is enabled. With a single page, the
				// footer is removed and loadingMore stays true, so onScroll never loads more.
				if (pageInfo.getTotalPage() > nowPage) {
					loadingMore = false;
				} else {
					lvContent.setFooterDividersEnabled(true);
					lvContent.removeFooterView(footerView);
				}
				if (pbChannelWait != null) {
					pbChannelWait.setVisibility(View.GONE);
				}
				countCurPage = pageInfo.getNumPerPage();
				
				// Only category "0" adjusts the extra notice text beneath the list.
				if (cataId != null && cataId.equals("0")) {
					setTvMoreAppVisibility(adapter.getCount());
				}
			}
		});
		mControlTaskListener = new OnControlTaskListener() {
			
			@Override
			public void onExecuteTask() {
				// The initial load always requests page 1, with the resource type passed as a
				// string.
				task.execute(wrapUrl(url,  1), "" + resType);
			}
			
			@Override
			public void onCancelTask() {
				task.cancel(true);
			}
		};
		
		mControlTaskListener.onExecuteTask();
	}
	
	/**
	 * With a 640 dp screen, (640 - 48) / 80 = 7 rows fit, so the notice shows only when there are
	 * at most 6 items.
	 */
	private void setTvMoreAppVisibility(int appCount) {
		int screenHeight = DisplayUtil.getScreenHeightInDp(context);
		int listViewHeight = screenHeight - 48;
		int list_item_height = 80;
		int wrapCount = listViewHeight / list_item_height;
		if (wrapCount >= appCount + 1) {
			tv_moreAppIsmaking.setVisibility(View.VISIBLE);
		} else {
			tv_moreAppIsmaking.setVisibility(View.GONE);
		}
	}

	/**
	 * Each page uses a new task instance, since an AsyncTask can execute only once.
	 */
	private void loadMoreResource() {
		rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterResourceLoadTask moreTask = new ContentCenterResourceLoadTask(
				context);
		moreTask.setCollectionsDao(collectionsDao);
		moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPreExecute() {
				lvContent.setFooterDividersEnabled(true);
			}

			public void onUpdateProgress(Object obj) {
				resourceOnUpdateProgress(obj);
			}

			public void onPostExecute(Object obj) {
				notifyDataChanged();
				lvContent.setFooterDividersEnabled(false);
				RssPageInfo rssPageInfo = (RssPageInfo) obj;
				// loadingMore stays true once the last page arrives, which stops further paging;
				// here the footer only hides its spinner and is not removed.
				if (rssPageInfo.getTotalPage() > nowPage) {
					loadingMore = false;
				}
				if (rlWaitMore != null) {
					rlWaitMore.setVisibility(View.GONE);
				}

				countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		// Incremented before the URL is built, so after page 1 this requests page 2.
		nowPage++;
		moreTask.execute(wrapUrl(url, nowPage), ""+resType);
	}

	private void resourceOnUpdateProgress(Object obj) {
		// Runs once per item streamed by a load task, for both the first page and later pages.
		IResourceInfo resource = (IResourceInfo) obj;
		if (resource instanceof RssCataInfo) {
			RssCataInfo cataInfo = (RssCataInfo) resource;
			// A category entry with this exact name is dropped and never reaches the adapter.
			if (cataInfo.getCataName().equals("所有应用")) {
				return;
			}
		}
		adapter.add(resource);

		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			// The icon is fetched only when both the image path and the uuid are non-empty; the
			// path is appended to RSS_BASE_URL.
			if (channelInfo.getImgUrl() != null
					&& !channelInfo.getImgUrl().equals("")
					&& channelInfo.getUuid() != null
					&& !channelInfo.getUuid().equals("")) {
				String url = WebInterfaces.RSS_BASE_URL
						+ channelInfo.getImgUrl();
				final String path = ResourcePathGenerator
						.getLocalIconPathById(channelInfo.getUuid());
				// Downloads only when no local copy exists, so each icon is fetched once and then
				// read from disk.
				if (!TextUtils.isBlank(path) && !new File(path).exists()) {
					mImageLoader.loadImage(url, new OnLoadingListener() {

						@Override
						public void onStarted(String imageUri, View view) {
						}

						@Override
						public void onFailed(String imageUri, View view,
								LoadingException loadingException) {
						}

						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// A null bitmap is skipped, and failures or cancellations do nothing,
							// so the icon stays missing and is tried again the next time the item
							// loads.
							if (loadedImage != null) {
								Utils.savePNG(loadedImage, path);
								notifyDataChanged();
							}
						}

						@Override
						public void onCancelled(String imageUri, View view) {
						}
					});
				}
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			// The web app icon URL is used as given, with no base URL prefix.
			String url = appInfo.getPhoneIcon();
			final String path = ResourcePathGenerator
					.getLocalIconPathById(appInfo.getId());
			if (!TextUtils.isBlank(path) && !new File(path).exists()) {
				mImageLoader.loadImage(url, new OnLoadingListener() {

					@Override
					public void onStarted(String imageUri, View view) {

					}

					@Override
					public void onFailed(String imageUri, View view,
							LoadingException loadingException) {
					}

					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							Utils.savePNG(loadedImage, path);
							notifyDataChanged();
						}
					}

					@Override
					public void onCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}

	/**
	 * Posting through runOnUiThread lets task and image-loader callbacks call this from any
	 * thread, since the adapter must be notified on the UI thread.
	 */
	private void notifyDataChanged() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void gotoChannelContentActivity(int position,
			IResourceInfo resource) {
		// The caller has already checked the type. Position and cataId are passed along with the
		// channel, and the result returns under CHANNEL_REQUEST_CODE.
		RssChannelInfo channelInfo = (RssChannelInfo) resource;
		Intent intent = new Intent(context, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		intent.putExtra("from", "contentCenter");
		intent.putExtra("position", position);
		intent.putExtra("cataId", cataId);
		startActivityForResult(intent, CHANNEL_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Shared loader singleton, assigned when the activity is constructed, before onCreate runs.
	 */
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
}
