/*
 * Runs a paged keyword search and shows the results in a grid. loadSearchData resets paging and
 * starts a BestLibsContentLoad task for one page; onUpdateProgress buffers each item it sends into
 * tempList, and onPostExecute moves the buffer into infoList, updates the paging state from the
 * returned PageInfo, fetches covers and reports success or failure to a child load-state fragment.
 * The next page is requested when the grid stops scrolling at its last item, or when the bound
 * image service asks for one. infoList is shared by the grid adapter and, under the "search" key,
 * by the image service binder, so both see the same rows. The lists are created in
 * onActivityCreated, so resetData has no effect on the data before that point.
 */
package com.gartetor.fragment.bestbeautiful;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.logic.BestLibsContentLoad;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.ui.BestBeautifulLibImageService;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.Utils;
import com.gartetor.widget.PullToRefreshGridView;
import com.belvoro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class BestLibsSearchFragment extends Fragment implements AsyncTaskListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener, LoadStateFragment.OnReloadClickListener{
	public static final String getNextPageAction="com.belvoro.getNextPageAction4Search";
	/**
	 * Request code for the image activity; onActivityResult acts on any result that carries data,
	 * whatever its code.
	 */
	private final int SEARCH = 5;
	
	private PullToRefreshGridView pullGv = null;
	private GridView gvContent = null;
	private ProgressBar pbWait = null;
	private Activity mActivity = null;
	private TextView tvTip;
	private String keyWord = "";
	
	
	/**
	 * Replaces the "{type}" placeholder in cover URLs and prefixes the local cache path, so both
	 * refer to the same image size.
	 */
	private String PRE_STRING = "small";

	/**
	 * One-based page to request; onPostExecute overwrites it with the page the server reports.
	 */
	private int currentPage = 1;
	/**
	 * Stays 0 until a response arrives; 0 after a success means no results.
	 */
	private int totalPage = 0;
	private int pageSize = 15;
	
	private BestLibsContentLoad searchTask = null;
	private BestBeautifulLibsNewAdapter gvAdapter = null;
	/**
	 * The same list object is held by the adapter and the image binder, so it is cleared and
	 * refilled in place, never replaced.
	 */
	private ArrayList<Map<String,BestLibsInfo>> infoList = null;
	/**
	 * Holds the items of the page in flight until onPostExecute appends them, so a failed page
	 * never reaches the grid.
	 */
	private ArrayList<Map<String, BestLibsInfo>> tempList = null;

	/**
	 * Set in onPreExecute and cleared in onPostExecute or cancelLoad; blocks overlapping requests.
	 */
	private boolean isLoading = false;
	private boolean isMore = true;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	private View rlWaitMore = null;
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;
	private static final String FROM = "search";
	private ImageServiceConnection imageServiceConn;
	
	private LoadSateCallback loadSateCallback;
	private Fragment loadStateFragment;
	private static BestLibsSearchFragment mInstance = null;
	/**
	 * Builds a new fragment on every call; nothing is cached.
	 */
	public  static BestLibsSearchFragment getInstance(){
		return new BestLibsSearchFragment();
	}
	
	/**
	 * Before onActivityCreated, infoList is null, so only the keyword is stored and the first load
	 * in onActivityCreated uses it.
	 */
	public void resetData(String keyWord)
	{
		this.keyWord = keyWord;
		if (infoList != null) {
			infoList.clear();
			gvAdapter.notifyDataSetChanged();
			tvTip.setVisibility(View.GONE);
			loadSearchData();
		}
	}
	
	/**
	 * 网络加载搜索结果
	 */
	private void loadSearchData() {
		currentPage = 1;
		totalPage = 0;
		isMore = true;
		// Cancels any pending task first so its late results cannot mix with the new search.
		cancelLoad();
		tempList.clear();
		loadSearchPage();
	}

	private void loadSearchPage() 
	{
		String keyWord = getKeyWord();
		String keySearch = "";
		try {
			// Encodes the keyword for the query string, for example "a b" becomes "a+b"; the raw
			// keyword is used if the encoding is unavailable.
			keySearch = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			keySearch = getKeyWord();
		}
		// Skips the request while a task runs or when the last response said no pages remain.
		if (!isLoading && isMore) {
			String url = String.format(WebInterfaces.BESTLIBS_SEARCH_URL,
					currentPage, pageSize, keySearch);
			L.e("lxy", url);
			searchTask = new BestLibsContentLoad();
			searchTask.setAsyncTaskListener(this);
			searchTask.execute(url);
		}
	}

	/**
	 * Detaches the listener as well as cancelling, so a cancelled task cannot call back into this
	 * fragment, and clears isLoading so the next request is not blocked.
	 */
	private void cancelLoad() {
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			searchTask.setAsyncTaskListener(null);
			isLoading = false;
			searchTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
		
		view.findViewById(R.id.rlTop).setVisibility(View.GONE);
		pullGv = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		// Pull-to-refresh is off; paging happens only through scrolling.
		pullGv.setPullToRefreshEnabled(false);
		gvContent = pullGv.getRefreshableView();
		tvTip = (TextView) view.findViewById(R.id.tvTip);
		rlWaitMore = view.findViewById(R.id.rlWaitMore);
		pullGv.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {// 加载数据
		super.onActivityCreated(savedInstanceState);
		loadStateFragment = LoadStateFragment.getInstanceAndCommit(this,getChildFragmentManager(), R.id.loadStateContainer);
		// The load-state fragment must implement LoadSateCallback for this cast to succeed.
		loadSateCallback = (LoadSateCallback) loadStateFragment;
		
		infoList = new ArrayList<Map<String, BestLibsInfo>>();
		tempList = new ArrayList<Map<String, BestLibsInfo>>();
		
		gvAdapter = new BestBeautifulLibsNewAdapter(getActivity(), infoList);
		gvContent.setAdapter(gvAdapter);
		gvContent.setOnItemClickListener(this);
		loadSearchData();

		imageServiceConn = new ImageServiceConnection();
		// The binder gets infoList when the connection comes up; until then imageBinder stays null
		// and onPostExecute skips it.
		getActivity().bindService(new Intent(getActivity(),BestBeautifulLibImageService.class), imageServiceConn,Context.BIND_AUTO_CREATE);// 绑定服务
	}
	
	public String getKeyWord() {
		return keyWord;
	}

	@Override
	public void onPreExecute() {
		rlWaitMore.setVisibility(View.VISIBLE);
		isLoading = true;
	}

	@Override
	public void onPostExecute(Object obj) {
		boolean result = true;
		rlWaitMore.setVisibility(View.GONE);
		isLoading = false;
		if (obj != null) {
			PageInfo pageInfo = (PageInfo) obj;
			currentPage = pageInfo.getCpage();
			totalPage = pageInfo.getTotalPage();
			int allSize = pageInfo.getCount();
			// With a count of 40 and a page size of 15: page 2 gives 40 > 30, so more remain; page
			// 3 gives 40 > 45, false, so paging stops.
			if (allSize > currentPage * pageSize) {
				isMore = true;
			} else {
				isMore = false;
			}
			// Appends only after a successful page, then gives the grown list to the image service
			// so its pager covers the new items.
			infoList.addAll(tempList);
			downloadCover();
			gvAdapter.notifyDataSetChanged();
			if (imageBinder != null) {
				imageBinder.setDataList(FROM, infoList);
			}
			tempList.clear();
		} else {
			// Steps back the page that loadNextPage advanced, so the failed page is requested
			// again.
			if (currentPage > 1) {
				currentPage--;
			}
			tvTip.setVisibility(View.VISIBLE);
			tvTip.setText("没有搜索到相关信息");
		}
		if (obj == null) {
			result = false;
		}
		if(result)
		{
			loadSateCallback.loadSuccess(getChildFragmentManager());
			// A successful response with no pages shows the no-results tip instead of an empty
			// grid.
			if(totalPage == 0){
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("没有搜索到相关信息");
			}
		}
		else
		{
			// The failure text adds a no-network line only when the network check fails.
			if(NetUtil.checkNetwork(mActivity))
			{
				loadSateCallback.loadFailed(getString(R.string.retry_load),0);
			}
			else
			{
				loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load) ,0);
			}
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		if (obj != null) {
				Map<String, BestLibsInfo> item = (Map<String, BestLibsInfo>)obj;
				tempList.add(item);
		}
	}

	private void downloadCover() {
		if (infoList.size() > 0) {
			// Walks the whole list, not just the new page; covers already cached on disk are
			// skipped through the synchronous local load.
			for (int i = 0; i < infoList.size(); i++) {
				// Each row map must hold its info under the "bestLibsInfo" key.
				String url = infoList.get(i).get("bestLibsInfo").getImageUrl();
				if (StringUtil.isEmpty(url)) {
					continue;
				}
				url = url.replace("{type}", PRE_STRING);

				final String path = ResourcePathGenerator
						.getLocalImagePathByUrlMd5WithPrefix(url, PRE_STRING);

				Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
				if (bitmap == null) {
					// When the cover is not cached, downloads it, saves it as PNG at the cache
					// path and refreshes the grid so the row can use it.
					mImageLoader.loadImage(url,
							new SimpleOnLoadingListener() {
								@Override
								public void onComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										Utils.savePNG(
												loadedImage,
												path);

										gvAdapter
												.notifyDataSetChanged();
									}
								}
							});
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Asks for the next page only once scrolling stops with the last item visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Defaults to the current selection, so a result without "position" leaves the grid
			// where it is.
			int position = data.getIntExtra("position",
					gvContent.getSelectedItemPosition());
			if (position != gvContent.getSelectedItemPosition()) {
				gvContent.setSelection(position);
			}

			// A like made in the image activity changes row data, so the grid is redrawn.
			boolean isPraise = data.getBooleanExtra("addToGood", false);
			if (isPraise) {
				gvAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				BestBeautifulLibImageActivity.class);
		intent.putExtra("position", position);
		// The "from" value picks which list the image activity shows, matching the key this
		// fragment registers with the service.
		intent.putExtra("from", FROM);
		startActivityForResult(intent, SEARCH);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void loadNextPage() {
		currentPage++;
		loadSearchPage();
	}

	@Override
	public void onReloadClick() {
		if(!StringUtil.isEmpty(keyWord)){
			loadSearchData();
		}
	}

	class ImageServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			imageBinder = (BestBeautifulLibImageService.BestBeautifulImageBinder) binder;
			imageBinder.setDataList(FROM, infoList);
			imageBinder.setLoadNextPageListener(
					FROM,
					new BestBeautifulLibImageService.LoadNextPageListener() {
						@Override
						public void onLoadNextPage() {
							// Paging asked for by the service checks currentPage against totalPage
							// rather than isMore.
							if (!isLoading && currentPage < totalPage) {
								currentPage++;
								loadSearchPage();
							}
						}
					});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds and cancels before clearing, so neither the service nor a late task keeps
		// feeding the cleared list.
		getActivity().unbindService(imageServiceConn);
		cancelLoad();
		currentPage = 1;
		totalPage = 0;
		infoList.clear();
	}
}
