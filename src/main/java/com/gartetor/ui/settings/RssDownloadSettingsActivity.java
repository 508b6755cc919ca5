/*
 * Screen where a user picks which subscribed collections are kept for offline reading and sets a
 * Wi-Fi-only download preference. On creation it loads the user's collections from the collections
 * DAO, keeps only the offline-capable ones, counts those already flagged, and binds to the
 * download service without creating it. Each selection change, whether from a row click, the
 * adapter's item callback or the select-all checkbox, updates the DAO flag, adds or removes a
 * download item through the binder when connected, and keeps checkedCount and the "n/total" label
 * in step. The Wi-Fi switch persists the user setting and can restart a stopped task manager, and
 * onResume reloads the list when the shared subscription version changes.
 */
package com.gartetor.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.Switch;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class RssDownloadSettingsActivity extends DefaultActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		ServiceConnection {

	private Context context;
	private ListView lvSubscripted;
	private Switch swhWifiOnly;
	private Switch swHAllOnline;
	private CheckBox cbSelecteAll;
	private TextView tvSelectedCount;
	private TextView tvTitle;
	private Button btnBack;

	private DownLoadSettingAdapter1 settingAdapter;
	private SqliteCollectionsDao collectionsDao;
	private List<RssCollectionsInfo> subscirptedList;
	private SqliteUserSettingDao userSettingDao;
	/**
	 * Subscription version seen at the last load; onResume compares it with the stored value to
	 * decide whether to reload the list.
	 */
	private long subscriptionVersion = 0l;
	/**
	 * Number of items in subscirptedList flagged for offline reading; the select-all controls and
	 * the count label are derived from it.
	 */
	private int checkedCount = 0;

	private UserSettingInfo userSettingInfo;

	private RssDownloadService.DownloadTaskManager downloadTaskManager;
	/**
	 * Stays null until the service connects, so every call through it is guarded.
	 */
	private RssDownloadService.RssDownloadBinder binder;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_settings);
		context = this;
		injectViews();
		setGestureDetector();
		initData();
		// Flag 0 binds without creating the service, so onServiceConnected runs only once the
		// download service exists.
		bindService(new Intent(this, RssDownloadService.class), this, 0);
	}

	private void injectViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("离线管理");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		lvSubscripted = (ListView) findViewById(R.id.lv_downLoadSettingList);
		swhWifiOnly = (Switch) findViewById(R.id.swh_OnlyWifi);
		swHAllOnline = (Switch) findViewById(R.id.swh_AllOnline);
		cbSelecteAll = (CheckBox) findViewById(R.id.cbSelecteAll);
		tvSelectedCount = (TextView) findViewById(R.id.tvSelectedCount);
	}

	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(RssDownloadSettingsActivity.this);
			}
		});
	}

	private void initData() {
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		subscirptedList = new ArrayList<RssCollectionsInfo>();
		getSubscriptionsFromDao();
		settingAdapter = new DownLoadSettingAdapter1(this, subscirptedList);
		settingAdapter.setOnItemCheckedChangedListener(new DownLoadSettingAdapter1.OnItemCheckedChangedListener() {
			@Override
			public void onItemChecked(RssCollectionsInfo collectionInfo, boolean checked) {
				itemCheckChanged(collectionInfo, checked);
			}
		});
		lvSubscripted.setAdapter(settingAdapter);
		lvSubscripted.setOnItemClickListener(this);

		String userName = SaveLoginInfo.getUsername(this);
		userSettingDao = SqliteUserSettingDao.getInstance(getApplicationContext());
		userSettingInfo = userSettingDao.get(userName);
		if (userSettingInfo == null) {
			userSettingInfo = new UserSettingInfo();
			userSettingInfo.setUsername(userName);
			userSettingInfo.setWifiOnly(0);
		}
		// The state is set before the listener is attached, so loading the saved value does not
		// write the setting back or start downloads.
		swhWifiOnly.setChecked(userSettingInfo.getWifiOnly() == 1);
		swhWifiOnly.setOnCheckedChangeListener(this);
		swHAllOnline.setOnCheckedChangeListener(this);
		cbSelecteAll.setOnCheckedChangeListener(this);
		subscriptionVersion = RssSharedData.getSubscriptionVersionCode(this);
	}

	/**
	 * Called with the item's readOffline already updated; setting the select-all checkbox here
	 * re-enters onCheckedChanged, which is why that handler checks checkedCount before clearing.
	 */
	public void itemCheckChanged(RssCollectionsInfo collectionInfo, boolean checked) {
		RssDownloadCollectionsInfo downloadCollection = new RssDownloadCollectionsInfo(collectionInfo);
		if (checked) {
			//选中了，添加到下载列表，并加入标记
			if (binder != null) {
				binder.addDownloadItem(downloadCollection);
			}
			collectionsDao.updateToReadOffLine(SaveLoginInfo.getSchoolId(context),
					SaveLoginInfo.getUsername(context), collectionInfo.getSiteId());
			checkedCount++;

			// Reaching the full count, e.g. 4 of 4, ticks both select-all controls; the checkbox
			// callback then finds no unflagged item, so it adds nothing.
			if (checkedCount == subscirptedList.size()) {
				swHAllOnline.setChecked(true);
				cbSelecteAll.setChecked(true);
			}
			
		} else {
			//取消选择，不下载，去掉标记
			collectionsDao.resetReadOffLine(SaveLoginInfo.getSchoolId(context),
					SaveLoginInfo.getUsername(context), collectionInfo.getSiteId());
			checkedCount--;
			
			// Unticking the checkbox fires onCheckedChanged with checkedCount already below the
			// list size, so it returns without clearing the other items.
			swHAllOnline.setChecked(false);
			cbSelecteAll.setChecked(false);
			if (binder != null) {
				binder.removeDownloadItem(downloadCollection);
			}
			
		}

		// The label reads the selected_count text followed by e.g. "3/5".
		tvSelectedCount.setText(getString(R.string.selected_count) + checkedCount + "/" + subscirptedList.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当订阅数据有变化是，与之对应
		long version = RssSharedData.getSubscriptionVersionCode(this);
		// Reloading rebuilds subscirptedList and checkedCount in place, so the adapter only needs
		// a notify.
		if (version != subscriptionVersion) {
			subscriptionVersion = version;
			getSubscriptionsFromDao();
			settingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the shared list in place, because the adapter holds the same list instance.
	 */
	public void getSubscriptionsFromDao() {
		List<RssCollectionsInfo> tempList = collectionsDao.getByOwner(
				SaveLoginInfo.getSchoolId(context), SaveLoginInfo.getUsername(context));
		subscirptedList.clear();
		checkedCount = 0;
		if (tempList != null) {
			// A collection is kept only if its site id lacks the fixed header and its resource
			// type is 2 or 5; e.g. type 5 with an ordinary id is kept, type 3 is dropped.
			for (RssCollectionsInfo c : tempList) {
				// only resource types 5 and 2 can be read offline
				if (!c.getSiteId().startsWith(
						getString(R.string.fixed_site_id_header))
						&& (c.getResourceType() == 5 || c
								.getResourceType() == 2)) {
					subscirptedList.add(c);
					if (c.getReadOffline() == 1) {
						checkedCount++;
					}
				}
			}
		}

		// With an empty list 0 equals 0, so both select-all controls are ticked; when not all are
		// flagged they are left as they were.
		if (checkedCount == subscirptedList.size()) {
			swHAllOnline.setChecked(true);
			cbSelecteAll.setChecked(true);
		}

		tvSelectedCount.setText(getString(R.string.selected_count) + checkedCount + "/" + subscirptedList.size());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnBack)) {
			onBackPressed();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds every touch to the detector so a fling to the right finishes the screen with its
		// animation, then keeps the default handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the service returns its own binder class; the setting is handed over so
		// the service can apply the Wi-Fi rule.
		binder = (RssDownloadService.RssDownloadBinder) service;
		if (binder != null) {
			binder.setUserSettingInfo(userSettingInfo);
			downloadTaskManager = binder.getDownloadTaskManager();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list, such as header or footer rows, are ignored.
		if (position < 0 || position >= subscirptedList.size()) {
			return;
		}
		RssCollectionsInfo collectionInfo = subscirptedList.get(position);
		// Toggles the flag on the item first, then lets itemCheckChanged persist it and update the
		// download queue and counts.
		if (collectionInfo.getReadOffline() == 1) {
			collectionInfo.setReadOffline(0);
			itemCheckChanged(collectionInfo, false);
		} else {
			collectionInfo.setReadOffline(1);
			itemCheckChanged(collectionInfo, true);
		}
		settingAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The all-online switch matches no branch here, so its changes are ignored.
		if (buttonView.getId() == R.id.swh_OnlyWifi) {
			userSettingInfo.setWifiOnly(isChecked ? 1 : 0);
			userSettingDao.insertOrUpdate(userSettingInfo);
			// Turning Wi-Fi-only off starts the task manager only if it is idle and was marked as
			// waiting for a network.
			if (!isChecked && downloadTaskManager != null) {
				if (!downloadTaskManager.isRunning() && !downloadTaskManager.isNetReady()) {
					downloadTaskManager.setNetReady(true);
					downloadTaskManager.start();
				}
			}
			
		} else if (buttonView.getId() == R.id.cbSelecteAll) {
			int schoolId = SaveLoginInfo.getSchoolId(this);
			String userName = SaveLoginInfo.getUsername(this);
			// Clearing happens only when every item was selected, meaning the user unticked
			// select-all; a lower count means the untick came from a single item and is ignored.
			if (!isChecked) {
				// 取消离线，去掉标记
				if (checkedCount >= subscirptedList.size()) {
					for (RssCollectionsInfo c : subscirptedList) {
						c.setReadOffline(0);
						collectionsDao.resetReadOffLine(schoolId, userName, c.getSiteId());
					}
					
					if (binder != null) {
						binder.removeAllDownloadItems();
					}
					checkedCount = 0;
					settingAdapter.notifyDataSetChanged();
				} else {
					return;
				}
			} else {
				// Only unflagged items are queued and persisted, so items already selected are not
				// added to the binder twice.
				for (RssCollectionsInfo c : subscirptedList) {
					if (c.getReadOffline() == 0) {
						c.setReadOffline(1);
						RssDownloadCollectionsInfo downloadCollection = new RssDownloadCollectionsInfo(c);
						if (binder != null) {
							binder.addDownloadItem(downloadCollection);
						}
						collectionsDao.updateToReadOffLine(schoolId, userName, c.getSiteId());
					}
				}
				checkedCount = subscirptedList.size();
				settingAdapter.notifyDataSetChanged();
			}
			
			tvSelectedCount.setText(getString(R.string.selected_count)
					+ checkedCount + "/" + subscirptedList.size());
		}
	}

}
