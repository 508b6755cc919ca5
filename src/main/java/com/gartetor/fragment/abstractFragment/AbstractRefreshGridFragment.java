/*
 * Shows a paged grid with pull-to-refresh and load-more. The subclass's loadData runs a task that
 * reports through AsyncTaskListener: onPreExecute opens a fresh tempList, onUpdateProgress
 * collects items and requests their covers, and onPostExecute reads PageInfo into currentPage,
 * totalPage and hasMore, then merges tempList into infoList. Three triggers set flags before they
 * call loadData: reaching the last cell (isFootr, next page), a pull refresh (isPushHeader, page
 * 1) and a reload click (page 1). The outcome of a first-page load is sent to a load-state child
 * fragment through refreshViewHandler.
 */
package com.gartetor.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.PullToRefreshBase;
import com.gartetor.widget.PullToRefreshGridView;
import com.gartetor.widget.PullToRefreshView;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractRefreshGridFragment<T> extends Fragment 
implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
AbsListView.OnScrollListener, LoadStateFragment.OnReloadClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshBase.OnRefreshListener, AsyncTaskListener{
	public static final int PAGE_SIZE = 15;
	protected GridView gvContent = null;
	
	private LoadSateCallback loadSateCallback;
	private Activity mActivity = null;
	/**
	 * 1-based page number, overwritten from PageInfo on success and moved back one when a later
	 * page fails.
	 */
	public int currentPage = 1;
	public int totalPage = 0;
	
	private boolean hasMore = false;
	private boolean isLoading = false;
	
	/**
	 * True when the load-state fragment must be attached again; it is set back to true after a
	 * success is reported, so the next first-page load attaches a new one.
	 */
	private boolean isRemovedLoadState = true;
	/**
	 * Marks a pull-to-refresh load, whose results replace infoList instead of being appended.
	 */
	private AtomicBoolean isPushHeader = new AtomicBoolean(false);
	private View rlWaitMore = null;

	/**
	 * Marks a load-more started at the bottom; the rlWaitMore view is shown while it runs.
	 */
	private boolean isFootr = false;
	
	/**
	 * Exists only from onPreExecute until onPostExecute; onUpdateProgress ignores items that
	 * arrive while it is null.
	 */
	private ArrayList<T> tempList;
	private PullToRefreshGridView refreshView = null;
	protected ArrayList<T> infoList = new ArrayList<T>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		rlWaitMore = view.findViewById(R.id.rlWaitMore);
		refreshView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		gvContent = (GridView) view.findViewById(R.id.gridview);
		gvContent.setOnItemClickListener(this);
		refreshView.setOnScrollListener(this);
		refreshView.setOnRefreshListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addLoadStateFragment();
		if (NetUtil.checkNetwork(mActivity)) {
			loadData();
		} else {
			// The failure message is posted to the view's queue rather than called directly, so it
			// runs after this callback returns.
			getView().post(new Runnable() {

				@Override
				public void run() {
					loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
			});
		}
	}
	
	protected abstract int getLayoutRes();
	
	protected abstract void loadData();
	
	protected abstract void downloadCover(T info);
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		}
		return true;
	}
	
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	private void loadNextPage(){
		// No load while one is running, when no pages remain or when offline; with currentPage 2
		// and totalPage 3, hasMore is true and page 3 is requested.
		if(!isLoading && hasMore&&NetUtil.checkNetwork(mActivity)){
			currentPage += 1;
			loadData();
		}
	}
	
	private void addLoadStateFragment() {
		if(isRemovedLoadState) {
			Fragment loadStateFragment = LoadStateFragment.getInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer);
			loadSateCallback = (LoadSateCallback) loadStateFragment;
			isRemovedLoadState = false;
		}
	}

	/**
	 * SUCCESS marks the load as done; FAIL shows a retry prompt, with the no-network text put
	 * first when offline.
	 */
	Handler refreshViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			if (action == SUCCESS) {
				loadSateCallback.loadSuccess(getChildFragmentManager());
				isRemovedLoadState = true;
			} else if (action == FAIL) {
				if (NetUtil.checkNetwork(mActivity)) {
					loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
				} else {
					loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
				}
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				isFootr = true;
				loadNextPage();
			}
		}
	}

	protected abstract void notifyDataSetChanged();
	
	@Override
	public void onReloadClick() {
		totalPage = 0;
		currentPage = 1;
		isFootr = false;
		isPushHeader.set(false);
		loadData();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Loads page 1 with isPushHeader set, so the result replaces the list; onRefresh does the
		// same for the grid's own pull gesture.
		isFootr = false;
		totalPage = 0;
		isPushHeader.set(true);
		currentPage = 1;
		loadData();
	}

	@Override
	public void onPreExecute() {
		tempList = new ArrayList<T>();
		isLoading = true;
		if (isFootr) {
			rlWaitMore.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	@Override
	public void onPostExecute(Object obj) {
		isLoading = false;
		if (isFootr) {
			rlWaitMore.setVisibility(RelativeLayout.GONE);
			isFootr = false;
		}
		
		if (obj != null) {
			PageInfo info = (PageInfo) obj;
			// The server's page numbers replace the local ones; cpage 2 of 5 leaves hasMore true,
			// and cpage 5 of 5 sets it false.
			currentPage = info.getCpage();
			totalPage = info.getTotalPage();
			if (totalPage > currentPage) {
				hasMore = true;
			} else {
				hasMore = false;
			}
		}
		
		if (tempList != null && tempList.size() > 0) {
			if (isPushHeader.get()) {
				infoList.clear();
			}
			infoList.addAll(tempList);
			notifyDataSetChanged();
		} else if (tempList != null && tempList.size() == 0 && isPushHeader.get()) {
			ToastManager.showTextToast(mActivity, getString(R.string.message_no_network));
		}
		tempList = null;
		
		boolean ok = obj != null;
		// Only a first-page load that is not a refresh updates the load-state fragment, attaching
		// it again first if needed.
		if (currentPage == 1 && !isFootr && !isPushHeader.get()) {
			addLoadStateFragment();
			int messageWhat = ok?SUCCESS: FAIL;
			refreshViewHandler.obtainMessage(messageWhat).sendToTarget();
		}
		
		if (isPushHeader.get()) {
			refreshView.onRefreshComplete();
			isPushHeader.set(false);
		}
		// After a failed later page, currentPage still holds the requested number, since obj was
		// null; loading page 3 and failing moves it back to 2, so the next scroll asks for page 3
		// again.
		if (!ok && currentPage > 1) {
			currentPage -= 1;
		}
	}
	

	@Override
	public void onUpdateProgress(Object obj) {
		if (obj == null || tempList == null) {
			return;
		}
		
		final T item = (T) obj;
		tempList.add(item);
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				downloadCover(item);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		isFootr = false;
		totalPage = 0;
		isPushHeader.set(true);
		currentPage = 1;
		loadData();
	}
}
