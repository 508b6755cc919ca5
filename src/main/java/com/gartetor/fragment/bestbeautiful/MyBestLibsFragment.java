/*
 * Shows the user's own entries in a paged list, caches small cover images to disk, and lets an
 * entry be deleted after confirmation. aysnGetdata starts a BestLibsContentLoad task. Its progress
 * callbacks fill tempList, and onPostExecute merges tempList into myList, sets totalPage, the
 * empty view and the footer, then passes myList to the bound image service. Reaching the list
 * bottom, or the service's next-page listener, calls getNextPageData, and isLoading keeps these
 * from starting overlapping loads. The service is bound in onActivityCreated and unbound in
 * onDestroy, which also cancels the tasks and resets paging.
 */
package com.gartetor.fragment.bestbeautiful;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.BestLibsContentLoad;
import com.gartetor.logic.BestLibsDeletePosterTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.ui.BestBeautifulLibImageService;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBestLibsFragment extends Fragment implements AdapterView.OnItemClickListener, 
															AbsListView.OnScrollListener, LoadStateFragment.OnReloadClickListener, View.OnClickListener {
	
	// "my" 为标识我的评选
	private static final String FROM = "my";
	public static final String getNextPageAction = "com.belvoro.getNextPageAction";

	private ListView lvContent;
	private LinearLayout llNoInfo;
	private View footerView;
	private RelativeLayout rlWaitMore;
	private MyBestLibsFragmentAdapter adapter;
	/**
	 * Backs the adapter and is handed to the image service; each entry is a map holding its
	 * BestLibsInfo under the key "bestLibsInfo".
	 */
	private List<Map<String, BestLibsInfo>> myList;
	/**
	 * Collects the items of the running load; it is cleared in onPreExecute and again after being
	 * merged into myList.
	 */
	private List<Map<String, BestLibsInfo>> tempList;

	private BestBeautifulLibsNotifyCallback mNotifyCallback;
	
	private LoadSateCallback loadSateCallback;
	/**
	 * Set after a successful load has called loadSuccess; the next first-page load re-adds the
	 * load-state fragment before reporting.
	 */
	private boolean isRemoveLoadState;
	private ImageServiceConnection imageServiceConn;
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;

	/*************************图片缓存********************************/
	private final String preString = "small";
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/*****************************加载数据***************************/
	private int currentPage = 1;
	/**
	 * Zero means no page count is known yet; only non-refresh loads take it from the server's
	 * PageInfo.
	 */
	private int totalPage = 0;
	private boolean isLoading = false;
	
	private BestLibsContentLoad task;
	private BestLibsDeletePosterTask delTask;
	private Activity mActivity = null;
	
	public static MyBestLibsFragment getInstance(){
		return new MyBestLibsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View mView = inflater.inflate(R.layout.best_libs_my_fragment, null);
		 lvContent = (ListView) mView.findViewById(R.id.lvContent);
		 llNoInfo = (LinearLayout) mView.findViewById(R.id.llNoInfo);
		 llNoInfo.setOnClickListener(this);
		 
		 // The footer holds the "loading more" row, which stays hidden until the user scrolls to
		 // the bottom.
		 footerView = inflater.inflate(R.layout.listview_footer_more, null);
		 rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		 rlWaitMore.setVisibility(View.GONE);
		 lvContent.addFooterView(footerView);
		 lvContent.setFooterDividersEnabled(false);
		 
		 return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myList = new ArrayList<Map<String,BestLibsInfo>>();
		tempList = new ArrayList<Map<String, BestLibsInfo>>();
		adapter = new MyBestLibsFragmentAdapter(getActivity(), myList);
		adapter.setOnDeleteMyPoster(onDeleteMyPoster);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		
		// The child fragment in loadStateContainer shows loading and failure states and reports
		// reload taps back through onReloadClick.
		Fragment mFragment = LoadStateFragment.getInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer);
		loadSateCallback = (LoadSateCallback)mFragment;
		 isRemoveLoadState = false;
			
		// The first load may finish before the service connects; onServiceConnected then gives the
		// binder the list directly.
		aysnGetdata(false);
		
		imageServiceConn = new ImageServiceConnection();
		getActivity().bindService(new Intent(getActivity(), BestBeautifulLibImageService.class),
																			imageServiceConn,
																			Service.BIND_AUTO_CREATE);
	}
	
	public void setmNotifyCallback(BestBeautifulLibsNotifyCallback mNotifyCallback) {
		this.mNotifyCallback = mNotifyCallback;
	}

	/**
	 * 异步加载“我的”数据
	 * @param refresh 是否刷新
	 */
	public void aysnGetdata(final boolean refresh){
		
		// A new task is made on each call; the field keeps the latest one so cancelLoad can stop
		// it.
		task = new BestLibsContentLoad();
		//我的评选每页获取10个数据
		String url;
		// A refresh asks for page 1 with one item, which is the newest entry; a normal load asks
		// for currentPage with 10 items, so currentPage 3 formats (3, 10).
		if(refresh){
			url = String.format(WebInterfaces.BESTLIBS_MY_URL, 1, 1);
		}else{
			url = String.format(WebInterfaces.BESTLIBS_MY_URL, currentPage, 10);
		}
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				isLoading = true;
				tempList.clear();
			}

			@Override
			public void onUpdateProgress(Object draftInfo) {
				// Each progress item is one entry map; on refresh it goes to index 0, so a batch
				// lands in reverse order at the head of the list.
				if (null != draftInfo) {
					if(refresh){
						tempList.add(0, (Map<String, BestLibsInfo>) draftInfo);
					}else{
						tempList.add((Map<String, BestLibsInfo>) draftInfo);
					}
					// 缓存封面图片
					downloadCover(((Map<String, BestLibsInfo>) draftInfo).get("bestLibsInfo"));
				}
			}

			@Override
			public void onPostExecute(Object pageInfo) {
				isLoading = false;

				if (null != pageInfo) {
					PageInfo temp = (PageInfo) pageInfo;
					if(!refresh){
						// A refresh keeps the known page count and only raises 0 to 1 when it
						// added an item, so the list is not shown as empty.
						totalPage = temp.getTotalPage();
						myList.addAll(tempList);
					}else{
						myList.addAll(0, tempList);
						if(totalPage == 0 && !tempList.isEmpty()){
							totalPage = 1;
						}
					}
					adapter.notifyDataSetChanged();
					tempList.clear();
					
					// The empty view is shown only while on the first page; for example, a first
					// load that reports totalPage 0 shows llNoInfo instead of the list.
					if ((totalPage == 0 || myList.size() <= 0) && currentPage == 1) {
						llNoInfo.setVisibility(View.VISIBLE);
						lvContent.setVisibility(View.GONE);
					} else {
						if(llNoInfo.getVisibility() != View.GONE){
							llNoInfo.setVisibility(View.GONE);
							lvContent.setVisibility(View.VISIBLE);
						}
						
						// When the last page has loaded, the footer is removed; with totalPage 2,
						// this happens after page 2 arrives.
						if (currentPage == totalPage) {
							lvContent.removeFooterView(footerView);
						}
						
						// The binder is null until the service connects.
						if(imageBinder != null){
							imageBinder.setDataList(FROM, myList);
						}
						
					}
				}
				boolean succuss=(null!=pageInfo);
				// After a success has hidden the load-state fragment, a new first-page load puts
				// it back before reporting its result.
				if (isRemoveLoadState&&currentPage==1) {
					Fragment mFragment = LoadStateFragment.getInstanceAndCommit(
							MyBestLibsFragment.this, getChildFragmentManager(), R.id.loadStateContainer);
					loadSateCallback = (LoadSateCallback) mFragment;
					isRemoveLoadState = false;
				}
				if (succuss) {
					loadSateCallback.loadSuccess(getChildFragmentManager());
					isRemoveLoadState = true;
				} else {
					if(NetUtil.checkNetwork(mActivity)){
						loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
					}else{
						loadSateCallback.loadFailed(getString(R.string.message_no_network)+"\n"+getString(R.string.retry_load), 0);
					}
					// A failed next-page load rolls back the page, so the next scroll asks for it
					// again; a failure on page 3 leaves currentPage at 2, and getNextPageData
					// raises it back to 3.
					if(!refresh && currentPage > 1){
						currentPage--;
					}
					
				}
			}
		});
		task.execute(url);
	}
	
	
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 mActivity = activity;
	}


	/**
	 * 获取下一页数据
	 */
	private void getNextPageData() {
		// Loads stop at totalPage; while totalPage is 0, nothing more is requested.
		if (currentPage < totalPage) {
			currentPage++;
			aysnGetdata(false);
		}
	}

	/**
	 * 判断有无封面，有就缓存
	 * @param bestLibsInfo 作品信息
	 */
	private void downloadCover(BestLibsInfo bestLibsInfo){
		String imgUrl = bestLibsInfo.getImageUrl();
		if(!StringUtil.isEmpty(imgUrl)){
			// The "{type}" placeholder is replaced with "small", and the local path is derived
			// from the URL with the same prefix.
			imgUrl = imgUrl.replace("{type}", preString);
			
			final String url = imgUrl;
			final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(imgUrl, preString);
			// The download runs only when no cached file exists; the saved PNG is picked up when
			// the list redraws.
			if (!TextUtils.isBlank(path) && !new File(path).exists()) {
				mImageLoader.loadImage(url, new SimpleOnLoadingListener(){
					@Override
					public void onComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// 缓存作品封面
						if (null != loadedImage) {
							Utils.savePNG(loadedImage, path);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Positions at or past the list size belong to the footer; the image page gets the
			// position and the same "my" key that the list was registered under in the service.
			if(position < myList.size()){
				Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
				intent.putExtra("position", position);
				
				//从“我的”点击进看图页
				intent.putExtra("from", MyBestLibsFragment.FROM);
				startActivityForResult(intent, IMG_REQUEST);

				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires when the last row is visible and there are at least two rows, counting the
		// footer.
		if (totalItemCount > 1 && totalItemCount == firstVisibleItem + visibleItemCount) {
			if (!isLoading) {
				if(NetUtil.checkNetwork(getActivity())){
					rlWaitMore.setVisibility(View.VISIBLE);
					lvContent.setFooterDividersEnabled(true);
					getNextPageData();
				}else{
					ToastManager.showNoNetWorkMessage(getActivity());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty view asks the host to switch to publishing.
		case R.id.llNoInfo:
			if(mNotifyCallback != null){
				mNotifyCallback.noInfoSwitchToPublish();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 删除确认回调
	 */
	interface OnDeleteMyPoster{
		public void deleteMyPoster(int position);
	}
	
	/**
	 * 删除
	 */
	OnDeleteMyPoster onDeleteMyPoster = new OnDeleteMyPoster() {
		
		/**
		 * 点击删除的确认处理
		 * @param position 删除位置
		 */
		@Override
		public void deleteMyPoster(final int position) {
			// The confirmation dialog checks the network only after "yes" is tapped.
			new AlertDialog.Builder(mActivity)
							.setTitle(R.string.notice)
							//删除后该作品将不能参加评选，确认是否删除？
							.setMessage("删除后该作品将不能参加评选，确认是否删除？")
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if(NetUtil.checkNetwork(mActivity)){
												// The entry is read before the request; its id
												// builds the delete URL and its ranking is checked
												// after success.
												BestLibsInfo bestLibsInfo = myList.get(position).get("bestLibsInfo");
												delTask = new BestLibsDeletePosterTask();
												delTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){

													@Override
													public void onPreExecute() {
														// The adapter marks the row as being deleted during
														// the request; -1 clears the mark.
														adapter.setDeleteItem(position);
														adapter.notifyDataSetChanged();
													}

													@Override
													public void onPostExecute(Object result) {
														String message = (String)result;
														adapter.setDeleteItem(-1);
														// A leading "$" marks success; it is stripped before
														// the message is shown.
														if (message.startsWith("$")) {
															//删除成功
															message = message.replace("$", "");
															ToastManager.showTextToast(mActivity, message);
															myList.remove(position);
															
															if(myList.size() > 0){
																adapter.notifyDataSetChanged();
															}else{
																llNoInfo.setVisibility(View.VISIBLE);
																lvContent.setVisibility(View.GONE);
															}
															
															//如果已经上传到排行榜则需要刷新
															try {
																// Entries ranked 15 or better make the ranking
																// refresh, using a zero-based index: orders 3 calls
																// reFreshRanking(2). A non-numeric value throws, and
																// the refresh is skipped.
																int itemOrders = Integer.parseInt(bestLibsInfo.getOrders());
																if(itemOrders <= 15){
																	mNotifyCallback.reFreshRanking(itemOrders - 1);
																}
																
															} catch (Exception e) {
																e.printStackTrace();
															}
														} else {
															// 删除失败
															ToastManager.showTextToast(mActivity, message);
															adapter.notifyDataSetChanged();
														}
													}
												});
												delTask.execute(String.format(WebInterfaces.BESTLIBS_DELETE_POSTER, bestLibsInfo.getId()));
											}else{
												ToastManager.showTextToast(mActivity, "没有连接网络，暂无法删除");
											}
										}
									}).setNegativeButton(R.string.no, null)
							.create().show();
			
		}
	};
	/**
	 * This request code is passed to the image page; onActivityResult does not check it.
	 */
	private final int IMG_REQUEST = 8;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the image page returns without an intent, nothing changes.
		if(data == null){
			return;
		}
		
		int position = data.getIntExtra("position", -1);
		boolean isAddToGood = data.getBooleanExtra("addToGood", false);
		if(position != -1){
			// Scrolls to the entry last viewed in the image page; "addToGood" being true only
			// redraws the rows.
			lvContent.setSelection(position);
		}
		
		if(isAddToGood){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the bindService call in onActivityCreated.
		getActivity().unbindService(imageServiceConn);
		
		cancelLoad();
		myList.clear();
		
		//恢复当前页码
		currentPage = 1;
		// Together with currentPage, this puts paging back to its starting state.
		totalPage = 0;
		
		// The listener is detached first, so a finishing delete does not touch the list or the
		// views.
		if(delTask != null){
			delTask.setAsyncTaskListener(null);
			if (!delTask.isCancelled()) {
				delTask.cancel(true);
			}
			delTask = null;
		}
	}
	
	private void cancelLoad(){
		if(task != null){
			// Detaching the listener keeps a running load from calling back into this fragment.
			task.setAsyncTaskListener(null);
			if (!task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
		}
	}

	@Override
	public void onReloadClick() {
		// Shows the loading state, drops any running load, and requests currentPage again.
		loadSateCallback.loading(null, 0);
		cancelLoad();
		aysnGetdata(false);
	}
	
	class ImageServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder gets myList under the "my" key and a listener, so reaching the end in the
			// image page loads the next page unless a load is running.
			imageBinder = (BestBeautifulLibImageService.BestBeautifulImageBinder) service;
			imageBinder.setDataList(FROM, myList);
			imageBinder.setLoadNextPageListener(FROM, new BestBeautifulLibImageService.LoadNextPageListener() {
				
				@Override
				public void onLoadNextPage() {
					if(!isLoading){
						getNextPageData();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
	
}
