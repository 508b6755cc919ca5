/*
 * Shows the user's subscribed channels in a draggable grid, loads them in a background task, and
 * keeps them in step with a bound RssCloudService. onCreate first calls injectViews, then creates
 * channelList, then calls initAdapter from the subclass. It then loads the data through
 * SubscribedChannelsLoadTask, whose listener fills channelList and refreshes the adapter, and it
 * binds the service, which triggers a reload when an update finishes. channelList is the same list
 * the adapter displays, so adds, removals and reorders made here appear in the grid after
 * notifyDataSetChanged. Edit mode starts on a drag and ends on back, cancel or delete; it swaps
 * the add and back buttons for delete and cancel. While in edit mode, taps select channels for
 * deletion.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.GLViewSwitcher;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.logic.ChannelNewCoverLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.L;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MySubscriptionActivity extends RightFlingFinishActivity implements View.OnClickListener,
        MySubscriptionBaseAdapter.OnItemClickListener, ServiceConnection,
        MySubscriptionBaseAdapter.OnUpdateSelectedNumListener {

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), the age after which a cached
	 * site cover is fetched again.
	 */
	protected static final long DAY_MILL = 86400000;
	private static final String TAG = MySubscriptionActivity.class.getSimpleName();
	protected Button btnDel;
	protected Button btnAdd;
	protected Button btnBack;
	protected Button btnCancel;
	protected GridView gvSubscriptions;
	protected View gridViewContainer;
	/**
	 * The adapter keeps this exact list reference, so entries added or removed here are what the
	 * grid shows; a null entry is drawn as the add item.
	 */
	protected List<RssChannelInfo> channelList;
	protected MySubscriptionBaseAdapter adapter;
	protected SubscribedChannelsLoadTask task;
	/**
	 * True until the first load finishes, so showWaitToast can run only after a first load that
	 * returns no channels.
	 */
	protected boolean isFistLoadData;
	protected TextView tvTitle;
	protected SqliteCollectionsDao collectionsDao;
	protected GLViewSwitcher viewSwitcher;
	/**
	 * Version code read at creation and again in onResume; when it differs, the screen reloads.
	 */
	protected long subscriptionVersion = 0;
	protected RssCloudService.RssCloudBinder rssCloudBinder;
	protected RssCloudService.RssCloudListener rssCloudListener;
	/**
	 * Position of the last channel opened from the grid; it is only written in this class.
	 */
	protected int lastReadPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_shelf);

		// Must run first: subclasses assign gvSubscriptions, gridViewContainer and viewSwitcher
		// here, and the lines below dereference them.
		injectViews();
		// Created before initAdapter so the subclass adapter receives this instance.
		channelList = new ArrayList<RssChannelInfo>();
		initAdapter();
		// Dragging an item turns on edit mode; on drop, the adapter moves the entry within the
		// shared list and the new order is written to the database.
		gvSubscriptions.setOnDragListener(new GridView.OnDragListener() {

			@Override
			public void onDragStart(int startPosition) {
				if (!adapter.isEditMode()) {
					setEditMode(true);
				}
			}

			@Override
			public void onDrag(int moveX, int moveY) {
			}

			@Override
			public void onDragStop(int startPostion, int stopPosition) {
				adapter.changeOrder(startPostion, stopPosition);

				updateChannelOrder();
			}
		});
		gvSubscriptions.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		adapter.setOnUpdateSelectedNumListener(this);
		viewSwitcher.showPrevious(gridViewContainer);

		// collectionsDao must be set before loadData, which hands it to the task.
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		subscriptionVersion = RssSharedData.getSubscriptionVersionCode(this);
		isFistLoadData = true;

		// Runs after the listeners are attached, so the adapter's count callback sets the delete
		// label and the buttons start in browse mode.
		setEditMode(false);
		loadData();
		// Binding is asynchronous; rssCloudBinder stays null until onServiceConnected, which is
		// why later uses check it for null.
		bindService(new Intent(this, RssCloudService.class), this, BIND_AUTO_CREATE);
	}

	protected void injectViews() {
		ImageView ivNavigation = (ImageView) findViewById(R.id.btnDone);
		ivNavigation.setVisibility(View.GONE);

		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setText("\u6dfb\u52a0");
		btnDel = (Button) findViewById(R.id.btnRight2);
		// btnDel must be assigned before this call, which labels it with a count of zero.
		updateSelectedNum(0);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText("\u5b8c\u6210");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("\u9996\u9875");
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnAdd.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Cancels a load that is still running before starting a new one, so two tasks do not append
	 * to channelList at once; the value 2 is passed as a string, and MyVideos repeats this method
	 * with 3.
	 */
	protected void loadData() {
		if (task != null && !task.isFinished()) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		task.execute(String.valueOf(2));
	}

	protected void showWaitToast() {
	}

	/**
	 * onPreExecute empties the list, onUpdateProgress appends one channel per collection as it
	 * arrives, and onPostExecute finishes the list and locks positions against dragging.
	 */
	class SubscriptionAsyncTaskListener implements AsyncTaskListener {

		@Override
		public void onPreExecute() {
			channelList.clear();
		}

		@Override
		public void onUpdateProgress(Object obj) {
			RssCollectionsInfo collection = (RssCollectionsInfo) obj;

			// Each collection is converted, given add state 2, and its cover refreshed if stale
			// before being appended, so the grid grows one item at a time.
			RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
			channelInfo.setAddState(2);
			downloadCollectionCover(collection, channelInfo);

			channelList.add(channelInfo);
			adapter.notifyDataSetChanged();
			gvSubscriptions.requestLayout();
		}

		@Override
		public void onPostExecute(Object obj) {
			if (isFistLoadData) {
				if (channelList.size() == 0) {
					showWaitToast();
				}
				isFistLoadData = false;
			}

			// Lets a subclass append a trailing entry before the refresh, so the undragable
			// positions below are computed from the final count.
			addEmptyView();

			adapter.notifyDataSetChanged();

			gvSubscriptions.requestLayout();

			gvSubscriptions.setUndragablePositions(makeUndragablePositions());
		}
	}

	protected void addEmptyView() {
	}

	/**
	 * By default, only the last position is locked; with three channels plus a trailing add item,
	 * getCount is 4 and position 3 cannot be dragged.
	 */
	protected int[] makeUndragablePositions() {
		return new int[]{adapter.getCount() - 1};
	}

	/**
	 * Skips ids that start with the fixed site-id header. For any other channel, it first backs up
	 * the old cover if covers have not yet moved to the new folder. It then starts a cover
	 * download when the local file is missing or at least a day old. An empty image URL is sent as
	 * "", so the task always gets three arguments.
	 */
	public void downloadCollectionCover(RssCollectionsInfo collection, RssChannelInfo channelInfo) {
		if (channelInfo != null) {
			// siteId must be non-null, since startsWith dereferences it below.
			String siteId = channelInfo.getUuid();

			String coverUrl = null;
			if (!StringUtil.isEmpty(channelInfo.getImgUrl())) {
				coverUrl = channelInfo.getImgUrl();
			}

			if (!siteId.startsWith(getString(R.string.fixed_site_id_header))) {
				if (collection != null && !RssSharedData.isSiteCoversMoveToNewFolder(this)) {
					SubscribedChannelsLoadTask.backUpSiteCover(collection);
				}

				String siteCoverPath = ResourcePathGenerator.getLocalSiteCoverPath(siteId);
				File coverFile = new File(siteCoverPath);
				// reload the cover when it is missing or older than a day
				if (!coverFile.exists() || (System.currentTimeMillis() - coverFile.lastModified() >= DAY_MILL)) {
					ChannelNewCoverLoadTask task = new ChannelNewCoverLoadTask();
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object obj) {
							// The refresh is skipped during a drag, so redrawing does not disturb
							// the item being moved.
							if (!gvSubscriptions.isDragging()) {
								adapter.notifyDataSetChanged();
							}
						}
					});

					if (coverUrl != null && !coverUrl.equals("")) {
						task.execute(siteId, siteCoverPath, coverUrl);
					} else {
						task.execute(siteId, siteCoverPath, "");
					}
				}
			}
		}
	}


	@Override
	public void onItemClick(int position, boolean isControl) {
		// Clicks on positions past the end of the current list are ignored, for example after a
		// reload has shortened it.
		if (channelList.size() > position) {
			RssChannelInfo channelInfo = channelList.get(position);
			// A null entry is the add item and opens the add page instead of a channel.
			if (channelInfo == null) {
				gotoAddSubscriptionPage();
			} else {
				// isControl picks between the detail page and gotoPlay, which does nothing in this
				// class.
				if (!isControl) {
					gotoDetailPage(channelInfo);
				} else {
					gotoPlay(channelInfo);
				}
				lastReadPos = position;
			}

		}

	}

	protected void gotoPlay(RssChannelInfo channelInfo) {
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads only when the stored subscription version has changed since this screen last
		// loaded.
		long version = RssSharedData.getSubscriptionVersionCode(this);
		if (version != subscriptionVersion) {
			loadData();
			subscriptionVersion = version;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The running load is cancelled and the listener removed before unbinding;
		// removeRssCloudListener also clears both service fields.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		removeRssCloudListener();
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves edit mode, which also clears the selection; a second
		// press closes the screen.
		if (adapter.isEditMode()) {
			setEditMode(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Collects channel ids in the current list order, skipping null add entries, and stores that
	 * order for the logged-in school and user.
	 */
	private void updateChannelOrder() {
		List<String> siteIdList = new ArrayList<String>();
		for (RssChannelInfo channelInfo : channelList) {
			if (channelInfo != null) {
				siteIdList.add(channelInfo.getUuid());
			}
		}
		int schoolId = SaveLoginInfo.getSchoolId(this);
		String username = SaveLoginInfo.getUsername(this);
		if (collectionsDao != null) {
			collectionsDao.updateOrder(siteIdList, schoolId, username);
		}
	}

	@Override
	public void onClick(View v) {
		// Delete removes the selected channels and then leaves edit mode; back and cancel both go
		// through onBackPressed, so cancel leaves edit mode first.
		if (v.equals(btnAdd)) {
			gotoAddSubscriptionPage();
		} else if (v.equals(btnDel)) {
			deleteAllSelected();
			setEditMode(false);
		} else if (v.equals(btnBack) || v.equals(btnCancel)) {
			onBackPressed();
		}
	}

	@Override
	public void onUpdateSelectedNum(int num) {
		updateSelectedNum(num);
		btnDel.setText(String.format(getResources().getString(R.string.delete_num), num));
	}

	private void updateSelectedNum(int num) {
		btnDel.setText(String.format(getResources().getString(R.string.delete_num), num));
	}

	/**
	 * For each selected channel, it removes the channel from the shared list and from the
	 * database, and from the cloud subscriptions when the service is bound, then deletes the
	 * channel's local image file. The set is the adapter's own field, so clearing it here empties
	 * the adapter's selection.
	 */
	public void deleteAllSelected() {
		int schoolId = SaveLoginInfo.getSchoolId(this);
		String owner = SaveLoginInfo.getUsername(this);
		Set<RssChannelInfo> selectedChannels = adapter.getSelectedChannels();
		for (RssChannelInfo ci : selectedChannels) {
			channelList.remove(ci);
			collectionsDao.delete(ci.getUuid(), schoolId, owner);
			if (rssCloudBinder != null) {
				rssCloudBinder.deleteSubscription(ci.getUuid(), ci.getResourceType());
			}

			String coverPath = ResourcePathGenerator.getLocalImagePathById(ci.getUuid());
			File f = new File(coverPath);
			if (f.exists()) {
				f.delete();
			}
		}
		selectedChannels.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter call also reports the selection count back through onUpdateSelectedNum, which
	 * relabels delete; add and back show only outside edit mode, delete and cancel only inside it.
	 */
	private void setEditMode(boolean editMode) {
		adapter.setEditMode(editMode);
		btnAdd.setVisibility(editMode ? View.GONE : View.VISIBLE);
		btnDel.setVisibility(editMode ? View.VISIBLE : View.GONE);
		btnBack.setVisibility(editMode ? View.GONE : View.VISIBLE);
		btnCancel.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Registers a listener that answers a conflict with updateSubscriptionConfict(false) and
		// reloads the grid when an update is done, then asks the service to update subscriptions.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		if (rssCloudBinder != null) {
			rssCloudListener = new RssCloudService.RssCloudListener() {
				@Override
				public void onUpdateSubscriptonConflict() {
					rssCloudBinder.updateSubscriptionConfict(false);
				}

				@Override
				public void onUpdateDone() {
					loadData();
				}
			};
			rssCloudBinder.addRssCloudListener(rssCloudListener);
			rssCloudBinder.updateSubscription();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.i(TAG, "onServiceDisconnected");
		removeRssCloudListener();
	}

	private void removeRssCloudListener() {
		// Guarded so that a second call, such as from onDestroy after a disconnect, does nothing.
		if (rssCloudBinder != null && rssCloudListener != null) {
			rssCloudBinder.removeRssClouListener(rssCloudListener);
			rssCloudBinder = null;
			rssCloudListener = null;
		}
	}

	public abstract void gotoDetailPage(RssChannelInfo channelInfo);

	public abstract void gotoAddSubscriptionPage();

	/**
	 * Must assign adapter, built on channelList; onCreate uses it immediately afterwards.
	 */
	public abstract void initAdapter();

}
