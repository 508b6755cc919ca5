/*
 * Shows a paged grid of the newest entries, loading each page with a BestLibsContentLoad task that
 * streams items into tempList through onUpdateProgress and hands the page info to onPostExecute.
 * onPostExecute merges the page into infoList, updates the paging counters, starts cover
 * downloads, and through refreshViewHandler tells the child load-state fragment whether the first
 * page succeeded. Pull-to-refresh reloads page 1 and replaces the list, while scrolling to the
 * bottom appends the next page. A bound image service shares infoList and can also ask for the
 * next page. A connectivity receiver cancels an in-flight load when the network drops and rolls
 * the page counter back.
 */
package com.gartetor.fragment.bestbeautiful;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnoren.video.document.PageInfo;
import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.fragment.LoadStateFragment.OnReloadClickListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.BestLibsContentLoad;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.BestBeatifulLibSearchActivity;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.ui.BestBeautifulLibImageService;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.PullToRefreshBase.OnRefreshListener;
import com.gartetor.widget.PullToRefreshGridView;
import com.gartetor.widget.PullToRefreshView;
import com.gartetor.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("HandlerLeak")
public class BestBeautifulLibsNewFragment extends Fragment implements OnClickListener,
		OnEditorActionListener, OnItemClickListener, OnScrollListener, OnReloadClickListener,
		OnHeaderRefreshListener, AsyncTaskListener,OnRefreshListener {
	private static final String FROM = "newest";
	private GridView gvContent = null;
	private BestBeautifulLibsNewAdapter gvAdapter = null;
	private EditText etSearch = null;
	private Activity mActivity = null;
	private ImageView ivHome = null;
	private ImageView ivAbout = null;
	private FrameLayout loadStateContainer = null;
	private Fragment loadStateFragment;
	private LoadSateCallback loadSateCallback;
	private BestLibsContentLoad contentLoad = null;
	/**
	 * 1-based page number; raised before a next-page request, replaced by the server's page in
	 * onPostExecute, and lowered again when that request fails or is cancelled.
	 */
	private int currentPage = 1;
	private int totalPage = 0;
	/**
	 * Items requested per page; also decides isMore, e.g. count 40 on page 2 gives 40 > 30, so
	 * more exist, and on page 3 gives 40 > 45, false.
	 */
	public static final int PAGE_SIZE = 15;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * Replaces the "{type}" placeholder in cover URLs and is the prefix of the local cover file
	 * path.
	 */
	private String PRE_STRING = "small";
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	private boolean isMore = false;
	/**
	 * True from onPreExecute until onPostExecute or a network-loss cancel, so scroll and service
	 * triggers cannot start overlapping loads.
	 */
	private boolean isLoading = false;
	/**
	 * True means a LoadStateFragment must be added before the next first-page load; cleared when
	 * one is added, set again after the success message removes it.
	 */
	private boolean isRemoveLoadState = true;
	/**
	 * Marks a pull-to-refresh load: onPostExecute then clears infoList before adding, skips the
	 * load-state overlay and finishes the refresh animation.
	 */
	private AtomicBoolean isPushHeader = new AtomicBoolean(false);
	private View rlWaitMore = null;
	private TextView tvMore = null;
	private ProgressBar pbMore = null;
	/**
	 * Set when the load was triggered by reaching the grid's bottom; shows the rlWaitMore footer
	 * while loading.
	 */
	private boolean isFootr = false;
	private PullToRefreshGridView refreshView = null;
	private ImageServiceConnection imageServiceConn;
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;
	public int New = 2;
	private BestBeautifulLibsPublishFragment.OnShowToast onShowToast = null;
	private ConnectionChangeReceiver mNetwrokReceiver;
	/**
	 * Created per request in onPreExecute, filled by onUpdateProgress and nulled after
	 * onPostExecute consumes it; items arriving while it is null are dropped.
	 */
	private ArrayList<Map<String, BestLibsInfo>> tempList = null;
	/**
	 * Backing list of the adapter and of the image service; it is mutated in place so both keep
	 * seeing the same contents.
	 */
	private ArrayList<Map<String, BestLibsInfo>> infoList;
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	
	public BestBeautifulLibsNewFragment() {
		L.e("lxy", "new new  newn new ");
	}
	

	/**
	 * 增加对网络状态的监听
	 */
	private void registerNetworkReceiver() {
		mNetwrokReceiver = new ConnectionChangeReceiver();
		// Registered on the host activity and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetwrokReceiver = new ConnectionChangeReceiver();
		mActivity.registerReceiver(mNetwrokReceiver, filter);
	}

	/**
	 * 清除对网络状态的监听
	 */
	private void unRegisterNetworkReceiver() {
		if (mNetwrokReceiver != null) {
			mActivity.unregisterReceiver(mNetwrokReceiver);
		}
	}

	public static BestBeautifulLibsNewFragment newInstance() {
		BestBeautifulLibsNewFragment newFragment = new BestBeautifulLibsNewFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The host activity must implement OnShowToast or this cast throws; setOnShowToast can
		// replace the listener later.
		onShowToast = (BestBeautifulLibsPublishFragment.OnShowToast) activity;
	}

	public void setOnShowToast(BestBeautifulLibsPublishFragment.OnShowToast onShowToast) {
		this.onShowToast = onShowToast;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		rlWaitMore = view.findViewById(R.id.rlWaitMore);
		// Not focusable, so a tap reaches onClick and opens the search screen instead of the
		// keyboard.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		loadStateContainer = (FrameLayout) view.findViewById(R.id.loadStateContainer);
		refreshView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		gvContent = (GridView) view.findViewById(R.id.gridview);
		gvContent.setOnItemClickListener(this);
		// Scroll and refresh events come from the pull-to-refresh wrapper, item clicks from the
		// inner grid.
		refreshView.setOnScrollListener(this);
		refreshView.setOnRefreshListener(this);
	     
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The overlay must exist first because loadSateCallback is used by the no-network post
		// below and by the handler.
		addLoadStateFragment();
		infoList = new ArrayList<Map<String,BestLibsInfo>>();
		gvAdapter = new BestBeautifulLibsNewAdapter(getActivity(), infoList);
		gvContent.setAdapter(gvAdapter);
		
		if (NetUtil.checkNetwork(mActivity)) {
			// 当前有网 请求数据
			loadNewInfos();

		} else {
			// Posted to the view's queue so the failure state is shown after the view is attached.
			getView().post(new Runnable() {
				public void run() {
					// 无网 显示无网状态
					loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n"
							+ getString(R.string.retry_load), 0);
				}
			});
		}
		registerNetworkReceiver();
		// The connection hands infoList and a next-page callback to the service once bound.
		imageServiceConn = new ImageServiceConnection();
		Intent serviceIntent = new Intent(getActivity(), BestBeautifulLibImageService.class);
		getActivity().bindService(serviceIntent, imageServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.etSearch){
			Intent intent = new Intent(mActivity,BestBeatifulLibSearchActivity.class);
			intent.putExtra("channel", 7);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			return true;
		}
		return true;
	}
	
	private void loadNextPage() {
		// Needs no running load, a server report of more items and a network; the page is rolled
		// back in onPostExecute if the request fails.
		if (!isLoading && isMore && NetUtil.checkNetwork(mActivity)) {
			currentPage++;
			loadNewInfos();
		}
	}

	private void showToast(int strId) {
		if (onShowToast != null) {
			onShowToast.onshowToast(strId);
		}
	}

	/**
	 * 网络监听器
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {
		private final String TAG = ConnectionChangeReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Acts only when neither mobile nor Wi-Fi is connected, and then only when both
			// NetworkInfo objects exist.
			if (!((mobNetworkInfo != null && mobNetworkInfo.isConnected()) || (wifiNetworkInfo != null && wifiNetworkInfo
					.isConnected()))) {
				if (mobNetworkInfo != null && !mobNetworkInfo.isConnected()
						&& wifiNetworkInfo != null && !wifiNetworkInfo.isConnected()) {
					showToast(R.string.message_no_network);
					if (contentLoad != null && !contentLoad.isCancelled()) {
						// Cancelling and detaching the listener means onPostExecute will not run
						// for this task, so the loading flag, page counter and footer are reset
						// here instead.
						contentLoad.cancel(true);
						contentLoad.setAsyncTaskListener(null);
						if (isLoading && currentPage > 1) {
							currentPage--;
						}
						isLoading = false;
						if (isFootr) {
							rlWaitMore.setVisibility(View.GONE);
							isFootr = false;
						}
					}

				}

			}
		}
	}

	private void loadNewInfos() {
		// The URL template takes the page number first, then the page size.
		String url = String.format(WebInterfaces.BESTLIBS_NEW_URL	,currentPage, PAGE_SIZE);
		L.e("最新   ",url);
		// A new task per request; the previous reference is replaced without being cancelled here.
		contentLoad = new BestLibsContentLoad();
		contentLoad.setAsyncTaskListener(this);
		contentLoad.execute(url);
	}

	private void addLoadStateFragment() {
		if (isRemoveLoadState) {
			// Passes this fragment so the overlay's retry button calls onReloadClick.
			loadStateFragment = LoadStateFragment.getInstanceAndCommit(this,
					getChildFragmentManager(), R.id.loadStateContainer);
			loadSateCallback = (LoadSateCallback) loadStateFragment;
			isRemoveLoadState = false;
		}

	}

	private void downloadCover() {
		// Walks the whole list on each call, not only the new page; covers already saved locally
		// are skipped, and each downloaded bitmap is saved as PNG at the prefixed path before the
		// grid is redrawn.
		if (infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {
				String imageUrl = infoList.get(i).get("bestLibsInfo").getImageUrl();
				if (!StringUtil.isEmpty(imageUrl)) {
					// E.g. a URL containing "{type}" becomes the same URL with "small" in its
					// place.
					imageUrl = imageUrl.replace("{type}", PRE_STRING);
					final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(
							imageUrl, PRE_STRING);
					if (!TextUtils.isBlank(path)) {
						File file = new File(path);
						if (!file.exists()) {
							mImageLoader.loadImage(imageUrl, new SimpleOnLoadingListener(){

								@Override
								public void onComplete(String imageUri, View view,
										Bitmap loadedImage) {
									if (loadedImage != null) {
										Utils.savePNG(loadedImage, path);
										gvAdapter.notifyDataSetChanged();
									}
								}});
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       // 切换到 图片详情。
			Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
            // The position indexes infoList, which the detail screen reads through the service
            // under the same "newest" key sent as "from".
            intent.putExtra("position", position);
			intent.putExtra("from", FROM);
			startActivityForResult(intent, New);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			// Defaults to the current selection, so a missing extra leaves the grid where it is.
			int position = data.getIntExtra("position", gvContent.getSelectedItemPosition());
			if (position != gvContent.getSelectedItemPosition()) {
				gvContent.setSelection(position);
			}
			boolean isPraise = data.getBooleanExtra("addToGood", false);
			// The detail screen reports a praise through "addToGood"; redrawing shows the changed
			// item.
			if(isPraise){
				gvAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				isFootr = true;
				loadNextPage();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int lastVisibleItem) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterNetworkReceiver();
		// The service is unbound and the task cancelled before the list is cleared; clearing in
		// place also empties the list the service holds.
		getActivity().unbindService(imageServiceConn);
		cancelLoadTask();
		currentPage = 1;
		totalPage = 0;		
		infoList.clear();
		
	}

	 private void cancelLoadTask() {
		 if (contentLoad != null) {
			 if (!contentLoad.isCancelled()) {
				 contentLoad.cancel(true);
				 contentLoad.setAsyncTaskListener(null);
			 }
			 contentLoad = null;
		 }
	 }

	@Override
	public void onReloadClick() {
		// Restarts from page 1 without the refresh flag, so the result goes through the load-state
		// overlay.
		totalPage = 0;
		currentPage = 1;
		isFootr = false;
		isPushHeader.set(false);
		loadNewInfos();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isFootr = false;
		totalPage = 0;
		// Same reset as onRefresh: page 1 with the refresh flag set, so the result replaces the
		// list.
		isPushHeader.set(true);
		currentPage = 1;
		loadNewInfos();
	}

	@Override
	public void onPreExecute() {
		tempList = new ArrayList<Map<String,BestLibsInfo>>();
		isLoading = true;
		if (isFootr) {
			rlWaitMore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPostExecute(Object data) {
		isLoading = false;
		if (isFootr) {
			rlWaitMore.setVisibility(View.GONE);
			isFootr = false;
		}
		if (data != null) {
			PageInfo pageInfo = (PageInfo) data;
			// The server's page number overrides the local counter.
			currentPage = pageInfo.getCpage();
			totalPage = pageInfo.getTotalPage();
			int count = pageInfo.getCount();
			if (count > currentPage * PAGE_SIZE) {
				isMore = true;
			} else {
				isMore = false;
			}
		}
		if (tempList != null && tempList.size() > 0) {
			// A refresh replaces the list; other loads append the page.
			if (isPushHeader.get()) {
				infoList.clear();
			}
			infoList.addAll(tempList);
			if (imageBinder != null) {
				// Re-shares the list after it changed so the detail screen can page through the
				// new items.
				imageBinder.setDataList("newest", infoList);
			}
			gvAdapter.notifyDataSetChanged();
		} else if (tempList != null && tempList.size() == 0) {
			// An empty page during a refresh is reported with the no-network message.
			if (isPushHeader.get()) {
				ToastManager.showTextToast(mActivity, getString(R.string.message_no_network));
			}
		}
		// Runs even when the request failed, over whatever the list already holds.
		downloadCover();
		tempList = null;
		boolean result = (data != null);
		// The overlay is only updated for first-page loads that are not pull refreshes; it is
		// added back if the previous success removed it.
		if (currentPage == 1 && !isFootr && !isPushHeader.get()) {
			addLoadStateFragment();
			int what = result ? SUCCESS : FAIL;
			// The handler applies the result to the overlay on a later turn of the main loop.
			refreshViewHandler.obtainMessage(what).sendToTarget();
		}
		// Undoes the increment of a failed next-page request, e.g. page 3 back to 2, so the next
		// attempt asks for 3 again.
		if (!result && currentPage > 1) {
			currentPage--;
		}
		if (isPushHeader.get()) {
			// Ends the pull animation and clears the flag so later loads append.
			refreshView.onRefreshComplete();
			isPushHeader.set(false);
		}
	}

	@Override
	public void onUpdateProgress(Object data) {
		// Each progress value is one item map; other values are ignored.
		if (data != null && data instanceof Map) {
			 @SuppressWarnings("unchecked")
			 Map<String, BestLibsInfo> infoMap = (Map<String, BestLibsInfo>) data;
			 if (tempList != null) {
				 tempList.add(infoMap);
			 }
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler refreshViewHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// The overlay is removed through the child fragment manager, so the next
				// first-page load must add a new one.
				loadSateCallback.loadSuccess(getChildFragmentManager());
				isRemoveLoadState = true;
				break;
			case FAIL:
				// The failure text shows the no-network message only when the network is down at
				// handling time.
				if (NetUtil.checkNetwork(mActivity)) {
					loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
				} else {
					String text = getString(R.string.message_no_network) + "\n"
							+ getString(R.string.retry_load);
					loadSateCallback.loadFailed(text, 0);
				}
				break;
			}
		}
	};
	
	/**
	 * 获取到 图片service 后 设置 图片
	 *
	 */
	class ImageServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			imageBinder = ((BestBeautifulLibImageService.BestBeautifulImageBinder) binder);
			// The service sees the live infoList under the "newest" key.
			imageBinder.setDataList("newest", infoList);
			imageBinder.setLoadNextPageListener("newest", new BestBeautifulLibImageService.LoadNextPageListener() {

				@Override
				public void onLoadNextPage() {
					// Unlike scroll paging, this uses totalPage rather than isMore, skips the
					// network check and shows no footer.
					if (!isLoading) {
						if (currentPage < totalPage) {
							currentPage++;
							loadNewInfos();
						}
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	@Override
	public void onRefresh() {
		isFootr = false;
		totalPage = 0;
		isPushHeader.set(true);
		currentPage = 1;
		loadNewInfos();
	}
}
