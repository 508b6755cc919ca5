/*
 * Shows a paged list of open courses for one category or one search key, with a drop-down grid of
 * categories that can switch the list to another category. onCreate reads the category list,
 * selected position, id and mode from the intent, builds the grid and list, then calls reloadData.
 * loadData picks a search or category URL and starts a load task with this activity as its
 * listener; the task reports through onPreExecute, then onUpdateProgress once per course, then
 * onPostExecute with the page info. Scrolling to the bottom bumps curPage and calls loadData
 * again, and the flags isLoading and isLoadingMore decide whether the adapter is cleared or
 * appended to.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.fragment.opencourse.OpenCourseListAdapter;
import com.gartetor.fragment.opencourse.OpenCourseListFragment;
import com.gartetor.logic.OpenCourseRecommendOrCataListLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.OpenCourseSearchActivity;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OpenCourseListActivity extends DefaultActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AsyncTaskListener, LoadStateFragment.OnReloadClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The tag takes the simple name of OpenCourseListFragment, not of this activity, so log lines
	 * appear under that name.
	 */
	protected static final String TAG = OpenCourseListFragment.class
			.getSimpleName();
	private TextView tvClassroom;
	/**
	 * Holds the current query value for both modes: getCurSearchKey and getCurCataId both return
	 * it, and an id of -1 is stored as an empty string.
	 */
	String strId;
	private static final int SEARCH_REQUEST_CODE = 0;
	public static final int SEARCH_MODE = 1;
	/**
	 * loadData branches on these two values only; any other mode starts no load.
	 */
	public static final int CATA_LIST_MODE = 0;

	private int id;
	private int mode;
	private OpenCourseListAdapter adapter;
	private ListView list;
	private View llClassroom;
	private boolean isLoading;
	private View loadingMoreFootView;
	private OpenCourseRecommendOrCataListLoadTask recommendListTask;
	/**
	 * Count reported by the last successful page; onScroll compares the number of loaded items
	 * against it, and while it is 0 no further page is requested.
	 */
	protected int totalCountFromWeb = 0;
	/**
	 * One-based page index, reset to 1 by reset and raised by onScroll before each follow-up load.
	 */
	private int curPage = 1;
	private final int numPerPage = 20;
	/**
	 * True while a follow-up page is being appended; onPreExecute clears the adapter only when it
	 * is false.
	 */
	private boolean isLoadingMore = false;

	private LoadSateCallback loadSateCallback;
	private static final String KEY_DATA = "data";
	private static final String KEY_MODE = "mode";
	private boolean isShowing = false;
	/**
	 * Set in onPause when a load was interrupted, so onResume can start the same page again.
	 */
	private boolean isLoadCancelled = false;

	private ImageView ivTransBlack;
	private GridView gvAllClass;
	private MyAllClassAdapter gvAdapter;
	private List<CataInfo> cataInfos = new ArrayList<CataInfo>();
	private Button btnBack;
	private ImageView ivSearch;

	/**
	 * Grid position of the category now shown; onItemClick compares against it to tell a re-tap
	 * from a real switch.
	 */
	private int forward;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_opencourse1);

		loadingMoreFootView = View.inflate(this,
				R.layout.listview_footer_more, null);
		Intent it = getIntent();
		cataInfos = (List<CataInfo>) it.getSerializableExtra("list");
		String name = it.getStringExtra("cataName");
		position = it.getIntExtra("position", 0);
		forward = position;
		gvAllClass = (GridView) findViewById(R.id.gvAllClass);
		gvAdapter = new MyAllClassAdapter();
		gvAllClass.setAdapter(gvAdapter);
		// Highlights the category the caller opened with; forward already holds the same position.
		gvAdapter.setSelectedItem(position);
		gvAllClass.setOnItemClickListener(this);
		ivTransBlack = (ImageView) findViewById(R.id.ivTransBlack);

		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setOnClickListener(this);

		llClassroom = findViewById(R.id.llAll);
		llClassroom.setVisibility(View.VISIBLE);
		llClassroom.setOnClickListener(this);

		tvClassroom = (TextView) findViewById(R.id.tvAll);
		tvClassroom.setText(name);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		llClassroom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (llClassroom.getVisibility() == View.VISIBLE) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						tvClassroom.setTextColor(getResources().getColor(
								R.color.normal_black));
					} else {
						tvClassroom.setTextColor(getResources().getColor(
								R.color.white));
					}
				}
				return false;
			}
		});
		list = (ListView) findViewById(android.R.id.list);

		// The footer is added before setAdapter, and reset adds it back after onPostExecute
		// removes it on the last page.
		list.addFooterView(loadingMoreFootView);
		list.setFooterDividersEnabled(true);
		adapter = new OpenCourseListAdapter(OpenCourseListActivity.this, list);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		id = it.getIntExtra(KEY_DATA, 0);
		mode = it.getIntExtra(KEY_MODE, CATA_LIST_MODE);
		// An id of -1 is sent as an empty value in the URL rather than as "-1"; onItemClick
		// applies the same mapping.
		if (id == -1) {
			strId = "";
		} else {
			strId = String.valueOf(id);
		}
		reloadData(strId, mode);
	}

	/**
	 * Cancels any running task first so its results can no longer reach the adapter, then formats
	 * the URL from the category id, page and page size, e.g. page 3 with 20 per page.
	 */
	private void loadCataListData() {
		cancelLoad();
		recommendListTask = new OpenCourseRecommendOrCataListLoadTask();
		recommendListTask.setAsyncTaskListener(this);
		String url = String.format(WebInterfaces.OPENCOURSE_CATA_LIST_URL,
				getCurCataId(), curPage, numPerPage);
		L.i(TAG, "loadCataListData " + url);
		recommendListTask.execute(new String[] { url });
	}

	/**
	 * reset must run before loadData so the request uses page 1 and the footer is back in place.
	 */
	public void reloadData(String data, int mode) {
		reset();
		setCurMode(mode);
		setCurData(data);
		loadData();
	}

	private void loadData() {
		if (getCurMode() == SEARCH_MODE) {
			loadSearchData();
		} else if (getCurMode() == CATA_LIST_MODE) {
			loadCataListData();
		}
	}

	private void loadSearchData() {
		cancelLoad();
		recommendListTask = new OpenCourseRecommendOrCataListLoadTask();
		recommendListTask.setAsyncTaskListener(this);
		String searchKey = getCurSearchKey();
		try {
			// The key is percent-encoded for the query string; if UTF-8 were unsupported the raw
			// key is used instead.
			searchKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			searchKey = getCurSearchKey();
		}
		String url = String.format(WebInterfaces.OPENCOURSE_SEARCH_URL,
				searchKey, curPage, numPerPage);
		L.i(TAG, "loadSearchData " + url);
		recommendListTask.execute(new String[] { url });
		isLoading  = true;
	}

	private void reset() {
		curPage = 1;
		// Setting isLoading here blocks onScroll from asking for more pages until onPostExecute
		// clears it.
		isLoading = true;
		isLoadingMore = false;
		if (list.getFooterViewsCount() == 0) {
			list.addFooterView(loadingMoreFootView);
		}
	}

	public void onPause() {
		super.onPause();
		// Must be read before cancelLoad, which sets the task to null.
		isLoadCancelled = recommendListTask != null && isLoading;
		cancelLoad();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoadCancelled) {
			isLoadCancelled = false;
			loadData();
		}
	}

	/**
	 * The listener is detached before cancel(true), so a task that still finishes or publishes
	 * progress does not touch this activity's list.
	 */
	private void cancelLoad() {
		if (recommendListTask != null) {
			recommendListTask.setAsyncTaskListener(null);
			if (!recommendListTask.isCancelled()) {
				recommendListTask.cancel(true);
			}
			recommendListTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			hidePopupIfNeed();
			finish();
			break;
		case R.id.llAll:
			// The category bar toggles the grid: the first tap shows it, the next hides it.
			if (isShowing == false) {
				showPopupIfNeed();
			} else {
				hidePopupIfNeed();
			}
			break;
		case R.id.ivTransBlack:
			hidePopupIfNeed();
			break;
		case R.id.ivSearch:
			hidePopupIfNeed();
			L.i(TAG, "btnSearch onclick");
			Intent intent = new Intent(this, OpenCourseSearchActivity.class);
			intent.putExtra("channel", 6);
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * isShowing guards against starting the slide-in and fade twice.
	 */
	private void showPopupIfNeed() {
		if (!isShowing) {
			showTranBlackLayer(true);
			isShowing = true;
			gvAllClass.setVisibility(View.VISIBLE);
			gvAllClass.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top));
		}
	}

	/**
	 * Fades the dark overlay in or out over 500 ms; on fade-in it is made visible and brought to
	 * front at animation start so it covers the list, and on fade-out it becomes GONE only at the
	 * end so the fade stays visible.
	 */
	private void showTranBlackLayer(boolean b) {
		if (b) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			int durationMillis = 500;
			anim.setDuration(durationMillis);
			anim.setAnimationListener(new AnimationListenerImpl() {

				@Override
				public void onAnimationStart(Animation animation) {
					ivTransBlack.setVisibility(View.VISIBLE);
					ivTransBlack.bringToFront();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

			});
			ivTransBlack.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			int durationMillis = 500;
			anim.setDuration(durationMillis);
			anim.setAnimationListener(new AnimationListenerImpl() {

				@Override
				public void onAnimationEnd(Animation animation) {
					ivTransBlack.setVisibility(View.GONE);
				}
			});
			ivTransBlack.startAnimation(anim);
		}
	}

	/**
	 * isShowing is cleared at once so repeated calls do nothing, while the grid itself is hidden
	 * only after the slide-out ends.
	 */
	private void hidePopupIfNeed() {
		if (isShowing) {
			isShowing = false;
			showTranBlackLayer(false);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_top);
			animation.setAnimationListener(new AnimationListenerImpl() {

				@Override
				public void onAnimationEnd(Animation animation) {
					gvAllClass.setVisibility(View.GONE);
				}

			});
			gvAllClass.startAnimation(animation);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, e.g. 20 courses plus 1 footer gives 21, so 20 are
		// loaded; with totalCountFromWeb 45 there is more data.
		int itemCountInAdapter = totalItemCount - list.getFooterViewsCount()
				- list.getHeaderViewsCount();
		boolean isHasMoreData = itemCountInAdapter < totalCountFromWeb;
		// Greater than 1 because the footer alone already counts as one item.
		boolean isHasData = totalItemCount > 1;
		// With the footer present, e.g. first visible 12 plus 9 visible equals 21, the last row on
		// screen is the footer.
		boolean isBottomItemLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
		boolean isFirstItemCannotSee = firstVisibleItem > 0;
		int showedItemCount = (visibleItemCount - list.getFooterViewsCount())
				- list.getHeaderViewsCount();
		boolean isAllItemShowedInOneScreenOnBeginning = showedItemCount == adapter
				.getCount();
		// Paging starts only once the user has scrolled past the first row, or when every loaded
		// course already fits on screen.
		boolean isStartScroll = isFirstItemCannotSee
				|| isAllItemShowedInOneScreenOnBeginning;
		// load the next page once the list end is reached and more items exist on the server
		if (isHasData && isBottomItemLastItem && !isLoadingMore && !isLoading
				&& isHasMoreData && isStartScroll) {
			// The network is checked before curPage is raised, so an offline attempt does not skip
			// a page.
			if (NetUtil.checkNetwork(this)) {
				loadingMoreFootView.setVisibility(View.VISIBLE);
				isLoadingMore = true;
				curPage++;
				L.i(TAG, "onScroll loading more");
				loadData();
			} else {
				ToastManager.showNoNetWorkMessage(this);
			}
		}
	}

	@Override
	public void onPreExecute() {
		// A fresh load empties the list first; a follow-up page keeps the rows already shown.
		isLoading = true;
		if (!isLoadingMore) {
			adapter.clear();
			L.i(TAG, "onPreExecute clear");
		} else {
			L.i(TAG, "onPreExecute is loading more");
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onPostExecute(Object result) {

		PageInfo pageInfo = (PageInfo) result;
		boolean curLoadSuccess = true;
		// A page counts as failed when no info came back or the server has fewer pages than
		// requested, e.g. totalPage 2 while curPage is 3.
		if (pageInfo == null || pageInfo.getTotalPage() < curPage) {
			curLoadSuccess = false;
		}
		if (curLoadSuccess) {
			L.i(TAG, "onPostExecute success");
			totalCountFromWeb = pageInfo.getCount();
			// E.g. page 2 of 3 leaves more data and clears isLoadingMore; on the last page the
			// footer is removed and isLoadingMore stays true until the next reset, which also
			// keeps onScroll from paging.
			boolean hasMoreData = pageInfo.getTotalPage() > curPage;
			if (hasMoreData) {
				isLoadingMore = false;
			} else {
				list.removeFooterView(loadingMoreFootView);
			}
			if (pageInfo.getCount() == 0) {
				ToastManager.showTextToast(this, R.string.message_no_data);
			}
		} else {
			// The callback is notified only when one has been set.
			if (loadSateCallback != null) {
				loadSateCallback.loadFailed(null, 0);
			}
			L.i(TAG, "onPostExecute failed" + adapter.getCount());
		}
		// Cleared on both success and failure so onScroll can request pages again.
		isLoading = false;
	}

	@Override
	public void onUpdateProgress(Object result) {
		// Each course is appended as the task publishes it, so rows appear before onPostExecute
		// runs.
		OpenCourseRecommendInfo info = (OpenCourseRecommendInfo) result;
		adapter.add(info);
	}

	public String getCurSearchKey() {
		return strId;
	}

	public String getCurCataId() {
		return strId;
	}

	@Override
	public void onReloadClick() {
		loadSateCallback.loading(null, 0);
	}

	public int getCurMode() {
		return mode;
	}

	public void setCurMode(int curMode) {
		this.mode = curMode;
	}

	public void setCurData(String curData) {
		strId = curData;

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		hidePopupIfNeed();
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		// Tapping the category already shown only closes the grid; any other position records it,
		// updates the title and highlight and reloads from page 1 in the current mode.
		if (forward == position) {
			hidePopupIfNeed();
		} else {
			forward = position;
			CataInfo cataInfo = (CataInfo) gvAdapter.getItem(position);
			tvClassroom.setText(cataInfo.getName());
			hidePopupIfNeed();
			gvAdapter.setSelectedItem(position);
			long longId = cataInfo.getId();
			if (longId == -1) {
				strId = "";
			} else {
				strId = String.valueOf(longId);
			}
			reloadData(strId, mode);
		}

	}

	/**
	 * Feeds the category grid from cataInfos and tracks which position is drawn as selected.
	 */
	class MyAllClassAdapter extends BaseAdapter {
		private int selectedItem = 0;

		/**
		 * notifyDataSetChanged makes the grid redraw so the highlight moves to the new position.
		 */
		public void setSelectedItem(int selected) {
			selectedItem = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cataInfos.size();
		}

		@Override
		public Object getItem(int position) {

			return cataInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; the category's own id is read from the item in
			// onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so both the selected and unselected branches below must
			// set the state and colour.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.opencourse_popup_item, parent, false);
			}
			TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
			CataInfo cataInfo = cataInfos.get(position);
			tvItem.setText(cataInfo.getName());
			if (position == selectedItem) {
				tvItem.setSelected(true);
				tvItem.setTextColor(getResources().getColor(R.color.white));
			} else {
				tvItem.setSelected(false);
				tvItem.setTextColor(getResources().getColor(
						R.color.normal_gray));
			}
			return convertView;
		}
	}

}
