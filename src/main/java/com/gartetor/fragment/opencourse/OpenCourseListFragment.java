/*
 * Shows a paged list of open-course entries for either a category id or a search key; both are
 * stored under one argument key next to a mode. reloadData resets paging and the load-state child
 * fragment, then loadData picks the search or category URL and starts a load task whose callbacks
 * land here. onPreExecute clears the adapter unless a further page is being appended,
 * onUpdateProgress adds each entry, and onPostExecute updates the total count, the footer and the
 * load state. onScroll asks for the next page when the last row is visible and more items remain.
 * onPause cancels the task, and onResume restarts it if a load was still pending.
 */
package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.logic.OpenCourseRecommendOrCataListLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OpenCourseListFragment extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener, AsyncTaskListener, LoadStateFragment.OnReloadClickListener {

	protected static final String TAG = OpenCourseListFragment.class.getSimpleName();
	/**
	 * Total item count reported by the last successful page; onScroll compares it with the adapter
	 * rows to decide whether more pages exist, so no load-more can start before the first success.
	 */
	protected int totalCountFromWeb = 0;
	/**
	 * One-based page number put into the request URL; it is raised before a load-more and lowered
	 * back if that load fails.
	 */
	private int curPage = 1;
	private final int numPerPage = 20;
	private View loadingMoreFootView;
	private OpenCourseListAdapter adapter;
	/**
	 * True from reset or onPreExecute until onPostExecute; it blocks load-more and tells onResume
	 * that a load was cut off by onPause.
	 */
	private boolean isLoading;
	private boolean isLoadingMore = false;
	private OpenCourseRecommendOrCataListLoadTask recommendListTask;
	private LoadSateCallback loadSateCallback;
	private static final String KEY_MODE = "mode";
	private static final String KEY_DATA = "data";
	public static  final int CATA_LIST_MODE = 0;
	public static  final int SEARCH_MODE = 1;

	/**
	 * getCurMode and getCurData read and rewrite the bundle set here, so the fragment should be
	 * built through this method.
	 */
	public static Fragment newInstance(String data, int mode)
	{
		OpenCourseListFragment listFragment = new OpenCourseListFragment();
		Bundle argus = listFragment.getArguments();
		if (argus == null)
		{
			argus = new Bundle();
		}
		argus.putString(KEY_DATA, data);
		argus.putInt(KEY_MODE, mode);

		listFragment.setArguments(argus);

		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_list_opencourse, container, false);
		// Kept in a field so reset can add it again after onPostExecute removed it on the last
		// page.
		loadingMoreFootView = inflater.inflate(R.layout.listview_footer_more, null);
		ListView list = (ListView) root.findViewById(android.R.id.list);
		// The footer is added here, before onActivityCreated sets the adapter.
		list.addFooterView(loadingMoreFootView);
		list.setFooterDividersEnabled(true);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		adapter = new OpenCourseListAdapter(getActivity(), getListView());
		getListView().setAdapter(adapter);
		getListView().setOnScrollListener(this);
		reloadData(getCurData(), getCurMode());
	}
	
	private void loadCataListData() {
		// Any older task is detached first so its results do not reach this fragment's callbacks.
		cancelLoad();
		recommendListTask = new OpenCourseRecommendOrCataListLoadTask();
		recommendListTask.setAsyncTaskListener(this);
		// Arguments fill the URL pattern in order: category id, page, page size (for example 3, 2,
		// 20 for the second page of category 3).
		String url = String.format(WebInterfaces.OPENCOURSE_CATA_LIST_URL,getCurCataId(), curPage, numPerPage);
		L.i(TAG, "loadCataListData " + url);
		recommendListTask.execute(new String[] { url });
	}

	public void reloadData(String data, int mode)
	{
		// reset touches the list view, so reloadData only works once the view exists.
		reset();
		setCurMode(mode);
		setCurData(data);
		loadData();
	}

	private void loadData()
	{
		// A mode other than the two constants starts no load.
		if (getCurMode() == SEARCH_MODE) {
			loadSearchData();
		}else if (getCurMode() == CATA_LIST_MODE){
			loadCataListData();
		}
	}
	private void loadSearchData() {
		cancelLoad();
		recommendListTask = new OpenCourseRecommendOrCataListLoadTask();
		recommendListTask.setAsyncTaskListener(this);
		String curSearchKey = getCurSearchKey();
		try {
			// Encodes the key for the query string, for example a space becomes '+'; on failure
			// the raw key is used.
			curSearchKey = URLEncoder.encode(curSearchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			curSearchKey = getCurSearchKey();
		}
		String url = String.format(WebInterfaces.OPENCOURSE_SEARCH_URL, curSearchKey, curPage, numPerPage);
		L.i(TAG, "loadSearchData " + url);
		recommendListTask.execute(new String[] { url });
		isLoading = true;
	}

	private void reset()
	{
		curPage = 1;
		isLoading = true;
		isLoadingMore = false;
		// The footer may have been removed on the last page; it is added only when absent so it
		// never appears twice.
		if (getListView().getFooterViewsCount() == 0)
		{
			getListView().addFooterView(loadingMoreFootView);
		}
		// Attaches the load-state fragment into loadStateContainer and keeps it as the callback
		// for loading, success and failure.
		loadSateCallback = LoadSateCallback.class.cast(LoadStateFragment.getInstanceAndCommit(this,
				getChildFragmentManager(), R.id.loadStateContainer));
		loadSateCallback.setLoadingText(getString(R.string.loading_opencourse));
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		cancelLoad();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A task cleared by onPause while isLoading is still true means a load was cut off;
		// curPage is unchanged, so an interrupted load-more fetches the same page again.
		if (isLoading && recommendListTask == null)
		{
			loadData();
		}
	}

	private void cancelLoad()
	{
		if (recommendListTask != null)
		{
			// Clearing the listener first keeps late callbacks from the old task away from this
			// fragment.
			recommendListTask.setAsyncTaskListener(null);
			if (!recommendListTask.isCancelled())
			{
				recommendListTask.cancel(true);
			}
			recommendListTask = null;
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{	
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		// Example: 21 rows with one footer and no header give 20 adapter items; with
		// totalCountFromWeb 45, more data remains.
		int itemCountInAdapter = totalItemCount - getListView().getFooterViewsCount()
				- getListView().getHeaderViewsCount();
		boolean isHasMoreData = itemCountInAdapter < totalCountFromWeb;
		boolean isHasData = totalItemCount > 1;
		boolean isBottomItemLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
		boolean isFirstItemCannotSee = firstVisibleItem > 0;
		int showedItemCount = visibleItemCount - getListView().getFooterViewsCount()
				- getListView().getHeaderViewsCount();
		boolean isAllItemShowedInOneScreenOnBeginning = showedItemCount == adapter.getCount();
		// Loading starts only after the user has scrolled past the first row, or when every item
		// fit on screen from the start.
		boolean isStartScroll = isFirstItemCannotSee || isAllItemShowedInOneScreenOnBeginning;
		// onScroll fires many times, and the isLoading and isLoadingMore checks keep it from
		// sending duplicate requests.
		if (isHasData && isBottomItemLastItem && !isLoadingMore && !isLoading && isHasMoreData && isStartScroll)
		{
			if (NetUtil.checkNetwork(getActivity()))
			{
				loadingMoreFootView.setVisibility(View.VISIBLE);
				isLoadingMore = true;
				// The page is raised before loading, and the failure branch of onPostExecute rolls
				// it back.
				curPage++;
				L.i(TAG, "onScroll loading more");
				loadData();
			}
			else
			{
				ToastManager.showNoNetWorkMessage(getActivity());
			}
		}
	}

	
	@Override
	public void onPreExecute()
	{
		isLoading = true;
		// A first page or reload replaces the list, while a load-more keeps the rows and appends.
		if (!isLoadingMore)
		{
			adapter.clear();
			L.i(TAG, "onPreExecute clear");
		}else{
			L.i(TAG, "onPreExecute is loading more");
		}

	}

	
	@Override
	public void onPostExecute(Object obj)
	{
		PageInfo pageInfo = (PageInfo) obj;
		// A load counts as a success only when page info came back and its total page count
		// reaches curPage; with totalPage 3 and curPage 4 it fails.
		boolean curLoadSuccess = pageInfo != null && pageInfo.getTotalPage() >= curPage;
		if (curLoadSuccess) {
			L.i(TAG, "onPostExecute success");
			totalCountFromWeb = pageInfo.getCount();
			boolean hasMoreData = pageInfo != null && (pageInfo.getTotalPage() > curPage);
			if (hasMoreData) {
				isLoadingMore = false;
			}else{
				// On the last page the footer is removed, which stops further load-more.
				getListView().removeFooterView(loadingMoreFootView);
			}
			
			// An empty result shows a toast and puts the load state into failure with a retry
			// message.
			if (pageInfo.getCount() == 0) {
				ToastManager.showTextToast(getActivity(), R.string.message_no_data);
				loadSateCallback.loadFailed("获取数据为空，点击重试", 0);
			}else{
				loadSateCallback.loadSuccess(getChildFragmentManager());
			}
		}else{			
			if (isLoadingMore) {
				isLoadingMore = false;
				// Rolls back the page raised in onScroll so the next attempt asks for the same
				// page.
				curPage--;
			}
			loadSateCallback.loadFailed(null, 0);
			L.i(TAG, "onPostExecute failed" + adapter.getCount());
		}
		
		// Clearing this lets onScroll start the next page.
		isLoading = false;
	}

	@Override
	public void onUpdateProgress(Object obj)
	{
		// Entries arrive one at a time while the task runs and are appended in that order.
		OpenCourseRecommendInfo recommendInfo = (OpenCourseRecommendInfo) obj;
		adapter.add(recommendInfo);
	}

	/**
	 * Both getters return the same stored value; whether it is a search key or a category id
	 * depends on the mode.
	 */
	public String getCurSearchKey()
	{
		return getCurData();
	}
	
	public String getCurCataId()
	{
		return getCurData();
	}

	@Override
	public void onReloadClick()
	{
		// Shows the loading state, then restarts from page 1 with the stored data and mode.
		loadSateCallback.loading(null, 0);
		reloadData(getCurData(), getCurMode());
	}
	
	/**
	 * Mode and data live in the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public int getCurMode()
	{
		return getArguments().getInt(KEY_MODE);
	}
	
	public void setCurMode(int curMode)
	{
		getArguments().putInt(KEY_MODE, curMode);
	}
	
	public String getCurData()
	{
		return getArguments().getString(KEY_DATA);
	}

	public void setCurData(String curData)
	{
		getArguments().putString(KEY_DATA, curData);
	}

}
