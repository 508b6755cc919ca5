/*
 * Shows the saved RSS items from the favorites store opened for the username in SaveLoginInfo. A
 * FavoriteLoadTask delivers items one by one through progress callbacks into a staging list. The
 * staged batch is handed to the adapter only when the task finishes. Covers missing on disk are
 * downloaded in the background as items arrive. A favorites version read from RssSharedData is
 * checked again in onResume, and a changed value reruns the load. Tapping an item opens the
 * reader, and back or the done button close the screen with a slide-down animation.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.FavoriteLoadTask;
import com.gartetor.logic.SimpleFileDownloadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentAdapter;
import com.gartetor.ui.rss.RssChannelContentReadActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * RSS收藏
 * 
 */
public class RssFavoriteActivity extends DefaultActivity implements
		View.OnClickListener, RssChannelContentAdapter.OnRssItemClickListener,
		AbsListView.OnScrollListener {

	private GestureRelativeLayout myRllayout;
	private View activityTitle;
	private TextView tvTitle;
	private View btnBack;
	private ListView lvChannels;
	private RssChannelContentAdapter adapter;
	private SqliteFavoriteDao favoriteDao;
	private RelativeLayout rlWaitMore;
	private FavoriteLoadTask task;
	/**
	 * Version seen at the last load; onResume compares it with RssSharedData and reloads only when
	 * the two differ.
	 */
	private long rssFavoriteVersion = 0;
	/**
	 * Page number passed to each load; nothing here changes it, so every load asks for page 1.
	 */
	private int nowPage = 1;
	/**
	 * Items received through progress updates, held until onPostExecute moves them into the
	 * adapter; a new list is created each time a task starts.
	 */
	protected ArrayList<RssChannelItemInfo> tempChannelItems;
	protected boolean loadingMore;
	private View vContentWait;
	private List<RssChannelItemInfo> channelItemList;
	private GestureDetector gestureDetector;
	private Button btnMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		channelItemList = new ArrayList<RssChannelItemInfo>();
		adapter = new RssChannelContentAdapter(this, channelItemList);
		adapter.setFromFavorite(true);
		adapter.setOnRssItemClickListener(this);
		String username = SaveLoginInfo.getUsername(this);
		// The DAO must exist before initTask runs below, because the task is given this instance.
		favoriteDao = SqliteFavoriteDao.getInstance(
				getApplicationContext(), username);
		lvChannels.setAdapter(adapter);
		lvChannels.setOnScrollListener(this);
		tvTitle.setText(R.string.my_favorites);
		// Loading starts immediately; the version stored on the next line becomes the baseline for
		// the onResume check.
		initTask();
		rssFavoriteVersion = RssSharedData.getFavoriteVersion(this);
		btnBack.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public boolean onFling2Down() {
				return super.onFling2Down();
			}
		});
	}
	
	protected void setContentLayout() {
		setContentView(R.layout.rss_channel_content);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events consumed by the gesture detector are not passed on to child views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	private void setFinish() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	/**
	 * Each call builds and executes a new task, so a reload from onResume never reuses the earlier
	 * task object.
	 */
	private void initTask() {
		task = new FavoriteLoadTask(this);
		task.setFavoriteDao(favoriteDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				loadingMore = true;
				// Clearing the adapter first means a reload replaces what was shown instead of
				// appending to it.
				adapter.clear();
				tempChannelItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object result) {
				favoriteOnPostExecute();
				RssPageInfo pageInfo = (RssPageInfo) result;
				// The empty view and toast appear only when the adapter's backing list is empty
				// and the page reports a count of zero or less.
				if (channelItemList.size() <= 0 && pageInfo.getCount() <= 0) {
					findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
					ToastManager.showTextToast(RssFavoriteActivity.this, R.string.message_no_favorite);
				}
				vContentWait.setVisibility(View.GONE);
				loadingMore = false;
			}

			@Override
			public void onUpdateProgress(Object progress) {
				favoriteOnUpdateProgress(progress);
				// The wait indicator is hidden once the first item arrives, even though the items
				// reach the list only on post-execute.
				vContentWait.setVisibility(View.GONE);
			}

		});
		task.setPageNo(nowPage);
		task.execute(new String[0]);
	}
	
	private void favoriteOnUpdateProgress(Object value) {
		RssChannelItemInfo channelItemInfo = (RssChannelItemInfo) value;
		tempChannelItems.add(channelItemInfo);
		// Items whose resource type is 11 get no cover download.
		if (channelItemInfo.getResourceType() != 11) {
			String url = channelItemInfo.getIphCover();
			String filePath = ResourcePathGenerator.getLocalImagePathById(channelItemInfo.getId());
			File cover = new File(filePath);
			// A download starts only for an http URL when no file exists yet at the item's
			// id-based path, so a cover already saved is not fetched again.
			if (url != null && filePath != null && url.startsWith("http") && !cover.exists()) {
				SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask();
				downloadTask.execute(url, filePath);
			}
		}
	}

	public void onBackPressed() {
		setFinish();
	}

	private void injectViews() {
		activityTitle = findViewById(R.id.activityTitle);
		activityTitle.setVisibility(View.VISIBLE);
		lvChannels = (ListView) findViewById(R.id.lvRssChannelContent);
		vContentWait = findViewById(R.id.pbRssChannelContentWait);
		myRllayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = findViewById(R.id.btnDone);
		
		lvChannels.setHeaderDividersEnabled(false);
		lvChannels.setFooterDividersEnabled(false);
		lvChannels.setOnScrollListener(this);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnDone) {
			setFinish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		long tempVersion = RssSharedData.getFavoriteVersion(this);
		// The task reruns only when the stored version has changed since the last load, for
		// example after an item was unfavorited in the reader.
		if (tempVersion != rssFavoriteVersion) {
			rssFavoriteVersion = tempVersion;
			initTask();
		}
	}

	private void favoriteOnPostExecute() {
		// Items are moved in arrival order, and one notify follows the whole batch instead of one
		// per item.
		for (RssChannelItemInfo channelItem : tempChannelItems) {
			adapter.add(channelItem);
		}
		adapter.notifyDataSetChanged();
		tempChannelItems.clear();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Footer dividers are shown only when the list has items.
		if (totalItemCount == 0) {
			lvChannels.setFooterDividersEnabled(false);
		} else {
			lvChannels.setFooterDividersEnabled(true);
		}
	}

	public void onRssItemClick(RssChannelItemInfo itemInfo, int position) {
		if (position >= 0 && position < channelItemList.size() && itemInfo != null) {
			Intent intent = new Intent(this, RssChannelContentReadActivity.class);
			// The extra position is one-based, so tapping the first row (position 0) sends 1.
			intent.putExtra("position", position + 1);
			intent.putExtra("id", itemInfo.getId());
			intent.putExtra("favorite", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

}
