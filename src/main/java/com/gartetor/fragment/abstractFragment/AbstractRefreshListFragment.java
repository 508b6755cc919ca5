/*
 * Shows a paged, pull-to-refresh list of Parcelable items and drives a load-state fragment around
 * it. Subclasses start a load in loadData, and the task reports back through onPreExecute, through
 * onUpdateProgress once per item, and through onPostExecute with a PageInfo or null. Items gather
 * in tempList during a load and are added to infoList, which the adapter reads, only when the load
 * ends. The initial load, reload, pull-down and scroll-to-bottom each set paging fields and flags
 * that onPostExecute reads to decide whether to clear the list, report the load state or step the
 * page back.
 */
package com.gartetor.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.PullToRefreshListView;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractRefreshListFragment<T extends Parcelable> extends Fragment implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, LoadStateFragment.OnReloadClickListener,
		AsyncTaskListener, PullToRefreshListView.OnRefreshListener {

	/**
	 * Threshold for paging: the load-more footer and next-page load only trigger once infoList
	 * holds at least 20 items.
	 */
	public static final int PAGE_SIZE = 20;
	private static final String TAG = AbstractRefreshListFragment.class.getSimpleName();
	private Activity mActivity;
	
	protected PullToRefreshListView lvContent = null;
	private LoadSateCallback loadSateCallback;
	private View loadingMoreFootView;
	private boolean isRemovedLoadState = true;
	
	public int currentPage = 1;
	public int totalPage = 0;
	/**
	 * True only when the last PageInfo reported more pages than currentPage; loadNextPage checks
	 * it before advancing.
	 */
	private boolean hasMore = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so repeated scroll events cannot start
	 * overlapping next-page loads.
	 */
	private boolean isLoading = false;
	private AtomicBoolean isPushHeader = new AtomicBoolean(false);
	/**
	 * Marks a load started by scrolling to the bottom; it shows the footer and keeps onPostExecute
	 * from reporting to the load-state fragment.
	 */
	private boolean isFootRefresh = false;
	
	protected ArrayList<T> infoList = new ArrayList<T>();
	/**
	 * Created fresh in onPreExecute and set back to null at the end of onPostExecute, so items
	 * delivered outside a load are dropped.
	 */
	private ArrayList<T> tempList;
	protected BaseAdapter adapter;
	
	final private int FAIL = 1;
	final private int SUCCESS = 2;
	
	/**
	 * SUCCESS closes the load-state view and lets addLoadStateFragment add a new one later. FAIL
	 * shows the subclass's empty-data message when the network is up, or the no-network text
	 * otherwise.
	 */
	Handler refreshViewHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			if (action == SUCCESS) {
				loadSateCallback.loadSuccess(getChildFragmentManager());
				
				isRemovedLoadState = true;
			} else if (action == FAIL) {
				if (NetUtil.checkNetwork(mActivity)) {
					String text = msg.obj != null ? (String) msg.obj : getString(R.string.retry_load);
					loadSateCallback.loadFailed(text, 0);
				} else {
					loadSateCallback.loadFailed(getString(R.string.message_no_network)
							+ "\n" + getString(R.string.retry_load), 0);
				}
			}
		};
	};

	// if return null, will just display retry load message; 
	protected String getLoadDataSizeZeroMessage() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		lvContent = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		
		loadingMoreFootView = inflater.inflate(R.layout.listview_footer_more, lvContent, false);
		loadingMoreFootView.setVisibility(View.GONE);
		lvContent.addRefreshHeaderView();
		adapter = newListAdapter();
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		lvContent.setOnRefreshListener(this);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only a non-empty list; with nothing saved, onActivityCreated takes the fresh-load
		// path and shows the load-state fragment again.
		if (infoList.size() > 0) {
			L.i(TAG, "onSaveInstanceState");
			outState.putParcelableArrayList("data", infoList);
			outState.putInt("currentPage", currentPage);
			outState.putInt("totalPage", totalPage);
			outState.putBoolean("hasMore", hasMore);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The restore path neither adds the load-state fragment nor loads, because the saved items
		// and paging state are reused as they are.
		if (savedInstanceState != null && (ArrayList<T>) savedInstanceState.getParcelableArrayList("data") != null) {
			List<T> data = savedInstanceState.getParcelableArrayList("data");
			infoList.addAll(data);
			currentPage = savedInstanceState.getInt("currentPage", currentPage);
			totalPage = savedInstanceState.getInt("totalPage", totalPage);
			hasMore = savedInstanceState.getBoolean("hasMore", hasMore);
		} else {
			addLoadStateFragment();
			
			if (NetUtil.checkNetwork(mActivity)) {
				loadData();
			} else {
				// Posting defers the failure call to a later main-thread pass instead of calling
				// the callback during onActivityCreated.
				lvContent.post(new Runnable() {
					
					@Override
					public void run() {
						loadSateCallback.loadFailed(getString(R.string.message_no_network)
								+ "\n" + getString(R.string.retry_load), 0);
					}
				});
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			
		}
		return true;
	}
	
	/**
	 * currentPage is advanced before loadData so the subclass fetches the new page; onPostExecute
	 * steps it back if that load returns null.
	 */
	private void loadNextPage() {
		if (isLoading) {
			return;
		}
		if (NetUtil.checkNetwork(mActivity)) {
			if (hasMore) {
				currentPage += 1;
				loadData();
			} else {
				removeFooterIfNeed();
			}
		} else {
			ToastManager.showNoNetWorkMessage(mActivity);
		}
	}

	protected abstract void loadData();

	private void addLoadStateFragment() {
		// Guards against adding a second load-state fragment until a SUCCESS message resets the
		// flag.
		if (isRemovedLoadState) {
			final Fragment loadStateFragment = LoadStateFragment.getInstanceAndCommit(this,
					getChildFragmentManager(), R.id.loadStateContainer);
			
			loadSateCallback = (LoadSateCallback) loadStateFragment;
			
			isRemovedLoadState = false;
		}
	}
	
	protected abstract int getStateLoadingDrawable();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean isShowFooterView = infoList.size() >= PAGE_SIZE;
		
		// For example, with a count of 22 including one header and one footer, the load triggers
		// once the last visible position reaches 20.
		boolean isScrollToBottom = view.getLastVisiblePosition() >= view.getCount() - lvContent.getFooterViewsCount()
				- lvContent.getHeaderViewsCount();
				
		if (isScrollToBottom && isShowFooterView) {
			isFootRefresh = true;
			addFooterView();
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onReloadClick() {
		// Clearing both flags makes onPostExecute treat this as a plain first-page load, so the
		// result is reported to the load-state fragment.
		totalPage = 0;
		currentPage = 1;
		isFootRefresh = false;
		isPushHeader.set(false);
		loadSateCallback.loading(null, getStateLoadingDrawable());
		loadData();
	}

	@Override
	public void onPreExecute() {
		tempList = new ArrayList<T>();
		isLoading = true;
		if (isFootRefresh) {
			loadingMoreFootView.setVisibility(View.VISIBLE); 
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onPostExecute(Object obj) {
		isLoading = false;
		removeFooterIfNeed();
		
		// Only initial and reload loads of page one update the load-state fragment; pull-down and
		// next-page loads leave the list on screen.
		if (currentPage == 1 && !isPushHeader.get() && !isFootRefresh) {
			// Success needs both a PageInfo and at least one item, so an empty first page is shown
			// as a failure with the subclass's message.
			boolean loadSuccess = obj != null && tempList != null && tempList.size() > 0;
			boolean loadFailed = !loadSuccess;
			
			int stateOfWindow = loadFailed ? FAIL : SUCCESS;
			
			Message delMessage = refreshViewHandler.obtainMessage();
			delMessage.what = stateOfWindow;
			if (tempList != null && tempList.size() == 0) {
				String message = getLoadDataSizeZeroMessage();
				delMessage.obj = message;
			}
			delMessage.sendToTarget();
		}
		
		if (obj != null) {
			PageInfo pageInfo = (PageInfo) obj;
			totalPage = pageInfo.getTotalPage();
			// For example, totalPage 3 at page 2 keeps hasMore; at page 3 the footer is removed
			// and paging stops.
			if (totalPage > currentPage) {
				hasMore = true;
			} else {
				lvContent.removeFooterView(loadingMoreFootView);
				hasMore = false;
			}
		} else if (currentPage > 1) {
			currentPage -= 1;
		}

		// On a pull-down with a network, old items are cleared even if the new page is empty;
		// without a network the old list stays and only a toast appears.
		boolean noNetwork = !NetUtil.chckWifiState(mActivity)&& !NetUtil.checkNetwork(mActivity);
		if(noNetwork) {
			ToastManager.showTextToast(mActivity, getString(R.string.message_no_network));
		} else if (isPushHeader.get()) {
			infoList.clear();
			onInfoListCleared();
		}
		
		if (tempList != null && tempList.size() > 0) {
			infoList.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
		
		tempList = null;
		// The header spinner is ended only after the new items are merged, and the flag is reset
		// so later loads are not treated as pull-downs.
		if (isPushHeader.get()) {
			lvContent.onRefreshComplete();
			isPushHeader.set(false);
		}
		
		onLoadFinished();
	}

	protected void onLoadFinished() {
	}

	protected void onInfoListCleared() {
	}

	private void removeFooterIfNeed() {
		if (isFootRefresh) {
			loadingMoreFootView.setVisibility(View.GONE);
			lvContent.removeFooterView(loadingMoreFootView);
			isFootRefresh = false;
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		if (obj != null && tempList != null) {
			// downloadCover runs through runOnUiThread whichever thread delivers the item.
			final T item = (T) obj;
			tempList.add(item);
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadCover(item);
				}
				
			});
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page one and setting isPushHeader makes onPostExecute replace infoList
		// instead of appending to it.
		isFootRefresh = false;
		totalPage = 0;
		isPushHeader.set(true);
		currentPage = 1;
		loadData();
	}
	
	private void addFooterView() {
		// Keeps the footer from being added twice when scroll-to-bottom fires repeatedly.
		if (lvContent.getFooterViewsCount() < 1) {
			lvContent.addFooterView(loadingMoreFootView);
		}
	}
	
	protected abstract void downloadCover(T item);

	/**
	 * Reads infoList directly, so notifyDataSetChanged after the merge in onPostExecute is enough
	 * to show new items.
	 */
	public abstract class AbstractListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}
	}
	
	protected abstract int getLayoutRes();
	protected abstract AbstractListAdapter newListAdapter();
}
