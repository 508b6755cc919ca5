/*
 * Shows a paged list of video or audio channels, or an OPDS catalogue, depending on which
 * parcelable extra the launching intent carries. A "cata" extra selects channels: its resource
 * type picks the video task (3) or the audio task (4). Each task streams RssChannelInfo items into
 * the shared adapter, then reports page totals that arm the scroll-driven paging in onScroll and
 * loadMore. A "lib" extra hands the list, progress views and buttons to OpdsSiteBrowser instead.
 * Subscription changes from the adapter are forwarded to RssCloudService through the binder
 * received once the bound service connects.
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
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.logic.ContentCenterOpdsSiteLoadTask;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.ContentCenterAudioChannelLoadTask;
import com.gartetor.logic.ContentCenterVideoChannelLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.RssChannelAdapter;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.OnControlTaskListener;
import com.belvoro.zhangshangyutu.bookstore.OpdsSiteAdapter;
import com.belvoro.zhangshangyutu.bookstore.OpdsSiteBrowser;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddVideoActivity extends DefaultActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		GestureDetector.OnGestureListener, ServiceConnection, RssChannelAdapter.SubscriptionListener {
	
	private ImageView btnSearch, btnBack;
	private RssChannelAdapter channelAdapter;
	private SqliteCollectionsDao collectionsDao;
	
	private List<RssChannelInfo> channelList;
	
	protected boolean isInitContent;

	Button btnAdd;
	Button btnOpdsHome;
	Button btnMore;
	ListView lvContent;
	TextView tvSubTitle;
	View pbChannelWait;
	OpdsSiteAdapter opdsAdapter;
	String searchUrl;
	ContentCenterOpdsSiteLoadTask opdsTask;
	ContentCenterOpdsSiteLoadTask opdsLoadMoreTask;
	OpdsSiteBrowser opdsBrowser;
	View footerView;
	RelativeLayout rlWaitMore;
	
	/**
	 * Distance threshold in pixels, compared in onFling against the horizontal travel between the
	 * two touch events; flip_min_speed is compared against the fling velocity in pixels per
	 * second.
	 */
	private static final int flip_min_distance = 50;// 动作触发的最小距离
	private static final int flip_min_speed = 50;
	/**
	 * Page size reported by the last loaded RssPageInfo; onScroll compares it with the list row
	 * count, excluding the footer, to detect a first page that fits on screen.
	 */
	int countCurPage;

	private ArrayList<View> subContents;
	protected int nowSecPage = 1;
	
	ContentCenterAudioChannelLoadTask audioChannelTask = null;
	ContentCenterVideoChannelLoadTask videoChannelTask = null;
	
	private RssCloudService.RssCloudBinder rssCloudBinder;
	private Context context;
	
	/**
	 * Set only by clearSubContentData and not read anywhere in this class.
	 */
	boolean isCanceled = false;
	
	/**
	 * One-based index of the last page requested; the load-more methods increment it before
	 * building the next URL.
	 */
	int nowPage = 1;
	/**
	 * True while a page load is pending or when no further pages exist. It starts true so
	 * scrolling cannot trigger paging before the first page reports that more pages exist.
	 */
	boolean loadingMore = true;
    private RssCataInfo nowCata;
	private SSImageLoader mImageLoader;
	/**
	 * Controls the current initial channel task so onBackPressed can cancel it; load-more tasks
	 * are not reachable through it.
	 */
	private OnControlTaskListener mControlTaskListener;

	/**
	 * Obtains the shared image loader at construction, so it is set before any progress callback
	 * can request a cover download.
	 */
	public AddVideoActivity() {
		mImageLoader = SSImageLoader.getInstance();
	}
	
	/**
	 * initSubContent must run first because it looks up lvContent and tvSubTitle, which
	 * initVideoList and the title code use. The DAO is fetched before initVideoList because the
	 * adapter receives it there. The service is bound only in the "cata" branch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_sublist);
		context = this;
		initSubContent();
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		if (ApplicationConfig.isShowVideoSearch) {
			btnSearch.setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
		}
		nowCata = getIntent().getParcelableExtra("cata");
		if (null != nowCata) {
			tvSubTitle.setText(nowCata.getCataName());
			initVideoList();
			// Only types 3 and 4 start a load; any other type leaves an empty list with the wait
			// spinner still showing.
			if (nowCata.getResourceType() == 3) {
				loadVideoChannelsData();
			} else if (nowCata.getResourceType() == 4) {
				loadAudioChannelsData();
			}
			Intent rssCloudIntent = new Intent(this, RssCloudService.class);
			bindService(rssCloudIntent, this, BIND_AUTO_CREATE);
	    }
		OpdsLibraryInfo opdsLib = getIntent().getParcelableExtra("lib");
		if (null != opdsLib) {
			tvSubTitle.setText(opdsLib.getTitle());
			opdsBrowser = new OpdsSiteBrowser(this, opdsLib, lvContent, pbChannelWait, rlWaitMore, btnOpdsHome, btnSearch);
		}
	}
	
	/**
	 * The adapter's row layout and its setChannel value both follow the category's resource type,
	 * so video and audio rows render differently.
	 */
	private void initVideoList() {
		channelList = new ArrayList<RssChannelInfo>();

		if (nowCata.getResourceType() == 3)
			channelAdapter = new RssChannelAdapter(context, channelList, R.layout.rss_channel_big_list_item2);
		else
			channelAdapter = new RssChannelAdapter(context, channelList, R.layout.rss_channel_list_item);

		channelAdapter.setChannel(nowCata.getResourceType());
		channelAdapter.setCollectionsDao(collectionsDao);
		channelAdapter.setSubscriptionListener(this);
		lvContent.setAdapter(channelAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past channelList.size() are ignored, so a tap that maps to no
				// channel does nothing.
				if (position < channelList.size()) {
					RssChannelInfo channelInfo = channelList.get(position);
					// Video opens the series player with the channel uuid as the series id; audio
					// opens the audio player with the uuid as the channel's dxid.
					if (nowCata.getResourceType() == 3) {
						VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
						seriesInfo.setSerid(channelInfo.getUuid());
						seriesInfo.setTitle(channelInfo.getChannel());
						Intent newIntent = new Intent(AddVideoActivity.this,
								SsvideoPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("SeriesInfo", seriesInfo);
						bundle.putInt("videoType", 1);
						bundle.putInt("resourceType", channelInfo.getResourceType());
						bundle.putString("from", "subscription");
						bundle.putInt("moduleId", 3);
						newIntent.putExtras(bundle);
						startActivity(newIntent);
					} else if (nowCata.getResourceType() == 4) {
						AudioChannelInfo aci = new AudioChannelInfo();
						aci.setDxid(channelInfo.getUuid());
						aci.setName(channelInfo.getChannel());
						Intent newIntent = new Intent(AddVideoActivity.this,
								AudioPlayerActivity3.class);
						newIntent.putExtra("audioInfo", aci);
						startActivity(newIntent);
					}
				}
			}
		});
	}
	
	/**
	 * Wires up the footer holding the load-more spinner. The footer's button is hidden, so more
	 * pages are fetched only by scrolling.
	 */
	private void initSubContent() {
		findViewById(R.id.rlcontent).setVisibility(View.VISIBLE);
		tvSubTitle = (TextView) findViewById(R.id.tvTitle);
		btnOpdsHome = (Button) findViewById(R.id.btnOpdsHome);
		lvContent = (ListView) findViewById(R.id.lvContent);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnAdd = (Button)findViewById(R.id.addLibrary);
		
		pbChannelWait = findViewById(R.id.pbSubContentWait);
		pbChannelWait.setVisibility(View.VISIBLE);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button) footerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.addFooterView(footerView);
		lvContent.setFooterDividersEnabled(false);
		lvContent.setOnScrollListener(this);
	}

	/**
	 * Cancels any earlier video task before replacing it, so a stale task cannot keep adding rows.
	 * onPreExecute clears the adapter, so each first-page load starts from an empty list.
	 */
	private void loadVideoChannelsData() {
		if (videoChannelTask != null) {
			videoChannelTask.cancel(true);
		}
		videoChannelTask = new ContentCenterVideoChannelLoadTask(context);
		videoChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				channelAdapter.clear();

			}

			@Override
			public void onUpdateProgress(Object result) {
				videoOnUpdateProgress(result);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rpi = (RssPageInfo) result;
				// If more pages remain, paging is unlocked. Otherwise the footer is removed,
				// because no load-more spinner will be needed again.
				if (rpi.getTotalPage() > nowPage) {
					loadingMore = false;
				} else {
					lvContent.setFooterDividersEnabled(true);
					lvContent.removeFooterView(footerView);
				}

				if (pbChannelWait != null) {
					pbChannelWait.setVisibility(View.GONE);
				}

				countCurPage = rpi.getNumPerPage();
			}
		});
		videoChannelTask.setCollectionsDao(collectionsDao);
		
		// The listener both starts the task immediately and keeps a handle that onBackPressed uses
		// to cancel it.
		mControlTaskListener = new OnControlTaskListener() {

			@Override
			public void onExecuteTask() {
				videoChannelTask.execute(String.format(WebInterfaces.RESOURCE_VIDEO_CONTENT_URL, nowCata.getCataId(), nowPage));
			}

			@Override
			public void onCancelTask() {
				videoChannelTask.cancel(true);
			}
		};
		mControlTaskListener.onExecuteTask();
	}
	
	/**
	 * Mirrors loadVideoChannelsData for resource type 4, building the request from the audio list
	 * URL instead.
	 */
	private void loadAudioChannelsData() {
		if (audioChannelTask != null) {
			audioChannelTask.cancel(true);
		}
		audioChannelTask = new ContentCenterAudioChannelLoadTask(context);
		audioChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				channelAdapter.clear();

			}

			@Override
			public void onUpdateProgress(Object result) {
				audioOnUpdateProgress(result);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo afpi = (RssPageInfo) result;
				if (afpi.getTotalPage() > nowPage) {
					loadingMore = false;
				} else {
					lvContent.setFooterDividersEnabled(true);
					lvContent.removeFooterView(footerView);
				}

				if (pbChannelWait != null) {
					pbChannelWait.setVisibility(View.GONE);
				}

				countCurPage = afpi.getNumPerPage();

			}
		});
		audioChannelTask.setCollectionsDao(collectionsDao);
		
		mControlTaskListener = new OnControlTaskListener() {

			@Override
			public void onExecuteTask() {
				audioChannelTask.execute(String.format(WebInterfaces.AUDIO_LIST_URL, nowCata.getCataId(), nowPage));
			}

			@Override
			public void onCancelTask() {
				audioChannelTask.cancel(true);
			}
		};
		mControlTaskListener.onExecuteTask();
	}
	
	/**
	 * Called from onScroll after loadingMore is set to true. It dispatches on the same resource
	 * type codes that onCreate uses.
	 */
	private void loadMore() {
		if (nowCata != null) {
			if (nowCata.getResourceType() == 3) {
				loadMoreVideoChannels();
			} else if (nowCata.getResourceType() == 4) {
				loadMoreAudioChannels();
			}
		}
	}
	
	/**
	 * Shows the footer spinner and requests the next page without clearing the adapter, so new
	 * rows are appended. With totalPage 3: after page 2 returns, 3 > 2 unlocks paging again. After
	 * page 3 returns, 3 > 3 fails, so loadingMore stays true and no further loads start.
	 */
	private void loadMoreVideoChannels() {
		rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterVideoChannelLoadTask videoMoreTask = new ContentCenterVideoChannelLoadTask(context);
		videoMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onUpdateProgress(Object result) {
				videoOnUpdateProgress(result);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo afpi = (RssPageInfo) result;
				if (afpi.getTotalPage() > nowPage) {
					loadingMore = false;
				}
				if (rlWaitMore != null) {
					rlWaitMore.setVisibility(View.GONE);
				}

				countCurPage = afpi.getNumPerPage();
			}
		});
		// Incremented before the URL is formatted, so the first call after the initial load
		// requests page 2.
		nowPage++;
		videoMoreTask.execute(String.format(WebInterfaces.RESOURCE_VIDEO_CONTENT_URL, nowCata.getCataId(), nowPage));
	}
	
	/**
	 * Audio counterpart of loadMoreVideoChannels with the same paging rule.
	 */
	private void loadMoreAudioChannels() {
		rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterAudioChannelLoadTask audioMoreTask = new ContentCenterAudioChannelLoadTask(context);
		audioMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onUpdateProgress(Object result) {
				audioOnUpdateProgress(result);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo afpi = (RssPageInfo) result;
				if (afpi.getTotalPage() > nowPage) {
					loadingMore = false;
				}
				if (rlWaitMore != null) {
					rlWaitMore.setVisibility(View.GONE);
				}

				countCurPage = afpi.getNumPerPage();

			}
		});
		nowPage++;
		audioMoreTask.execute(String.format(WebInterfaces.AUDIO_LIST_URL, nowCata.getCataId(), nowPage));
	}
	
	/**
	 * Runs once per channel the task publishes. The row is added at once, and a cover download
	 * starts only when the image URL and uuid are both non-empty. The local path, derived from the
	 * URL's MD5, must also be non-blank, and no file may exist there yet.
	 */
	private void audioOnUpdateProgress(Object result) {
		RssChannelInfo channelInfo = (RssChannelInfo) result;
		channelAdapter.add(channelInfo);
		if(channelInfo.getImgUrl()!=null&&!channelInfo.getImgUrl().equals("")
				&&channelInfo.getUuid()!=null&&!channelInfo.getUuid().equals("")){
			final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getImgUrl());
			if(!TextUtils.isBlank(path)){
				final File f = new File(path);
				if(!f.exists())
					mImageLoader.loadImage(channelInfo.getImgUrl(), new OnLoadingListener() {
						
						@Override
						public void onStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onFailed(String imageUri, View view, LoadingException loadingException) {
							
						}
						
						// The bitmap is written to the cache path first, and the adapter is then
						// refreshed so the row can show the newly saved cover.
						@Override
						public void onComplete(String imageUri, View view, Bitmap loadedImage) {
							if(loadedImage != null){
								Utils.savePNG(loadedImage, path);
								channelAdapter.notifyDataSetChanged();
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
	 * Same logic as audioOnUpdateProgress, used by the video tasks.
	 */
	private void videoOnUpdateProgress(Object result) {
		RssChannelInfo channelInfo = (RssChannelInfo) result;
		channelAdapter.add(channelInfo);
		if(channelInfo.getImgUrl()!=null&&!channelInfo.getImgUrl().equals("")
				&&channelInfo.getUuid()!=null&&!channelInfo.getUuid().equals("")){
			final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getImgUrl());
			if(!TextUtils.isBlank(path)){
				final File f = new File(path);
				if(!f.exists())
				mImageLoader.loadImage(channelInfo.getImgUrl(), new OnLoadingListener() {
					
					@Override
					public void onStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onFailed(String imageUri, View view, LoadingException loadingException) {
						
					}
					
					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null){
							Utils.savePNG(loadedImage, path);
							channelAdapter.notifyDataSetChanged();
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
	 * Returns true when no network is available and shows the standard no-network toast in that
	 * case.
	 */
	protected boolean noNetwork() {
		boolean flag = !NetUtil.checkNetwork(context);
		if (flag) {
			ToastManager.showNoNetWorkMessage(context);
		}
		return flag;
	}
	
	/**
	 * Cancels the OPDS tasks, blocks paging by clearing loadingMore, and drops the wait views. The
	 * nulled views are why the channel onPostExecute callbacks check pbChannelWait and rlWaitMore
	 * before use.
	 */
	protected void clearSubContentData() {
		if (opdsTask != null && !opdsTask.isCancelled()) {
			opdsTask.cancel(true);
		}
		if (opdsLoadMoreTask != null && !opdsLoadMoreTask.isCancelled()) {
			opdsLoadMoreTask.cancel(true);
		}
		if (opdsAdapter != null) {
			opdsAdapter.clear();
		}
		loadingMore = false;
		
		pbChannelWait = null;
		rlWaitMore = null;
		isCanceled = true;
	}
	
	/**
	 * An OPDS session is torn down through its browser; otherwise the activity unbinds the cloud
	 * service it bound in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (opdsBrowser != null) {
			opdsBrowser.destroy();
		} else {
			unbindService(this);
		}
		super.onDestroy();
	}

	/**
	 * Results are forwarded so OpdsSiteBrowser can react to activities it started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (opdsBrowser != null) {
			opdsBrowser.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Fires when the last row, the footer, is visible and paging is unlocked. The
		// firstVisibleItem > 0 clause covers a scrolled list. The second clause covers a first
		// page that fits on screen: with countCurPage 20, 20 rows plus the footer give
		// totalItemCount 21, and 21 - 1 == 20 matches.
		if (totalItemCount > 1 && (firstVisibleItem > 0 || totalItemCount - 1 == countCurPage)
				&& visibleItemCount + firstVisibleItem == totalItemCount && !loadingMore) {
			// 触发加载更多数据～

			loadingMore = true;
			loadMore();
		}
	}
	
	/**
	 * Cancels only the initial page task before leaving; default back handling then calls the
	 * overridden finish, which applies its exit animation.
	 */
	@Override
	public void onBackPressed() {
		if (mControlTaskListener != null) {
			mControlTaskListener.onCancelTask();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnMore:

			break;
		// Opens the search screen with a fade-in over a held current screen.
		case R.id.btnSearch:
			Intent searchIntent = new Intent(this, ContentSearchActivity.class);
			searchIntent.putExtra("channel", 11);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every close path, including the back button, ends here, so the slide-out animation is
	 * applied consistently.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * Treats a rightward swipe as back navigation. The fling must be mostly horizontal, travel
	 * more than 50 px right and move faster than 50 px/s. It acts only when subContents holds
	 * entries, and returns false for null events.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean flag = false;
		int size = subContents.size();
		if (size > 0) {
			if (e1 == null || e2 == null)
				return false;

			boolean isLeftRight = (e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());

			
			if (e2.getX() - e1.getX() > flip_min_distance && Math.abs(velocityX) > flip_min_speed&&isLeftRight) {
				onBackPressed();
				flag = true;
			}
			
		}
		return flag;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Until this callback runs, rssCloudBinder is null and onAddSubscription skips the service
	 * call.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Forwards the subscription under the current category id. The statistics event is recorded
	 * even when the binder is not yet connected.
	 */
	@Override
	public void onAddSubscription(RssChannelInfo channelInfo) {
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(nowCata.getCataId(),
					channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
		}
		StatWrapper.onAddSubscribe(context);
	}

	/**
	 * Removes the subscription and then deletes the cover cached under the channel uuid, so an
	 * unsubscribed channel leaves no local image behind.
	 */
	@Override
	public void onDelSubscription(RssChannelInfo channelInfo) {
		if (rssCloudBinder != null && channelInfo != null) {
			rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
					String coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
					File coverFile = new File(coverPath);
					if (coverFile.exists()) {
						coverFile.delete();
					}
		}
	}
	
	/**
	 * Statistics resume and pause calls are paired with the activity lifecycle so usage sessions
	 * are timed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(context);
	}
	
}
