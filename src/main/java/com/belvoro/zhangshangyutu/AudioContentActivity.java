/*
 * Shows a paged list of audio channels for one category, or the results of a keyword search, and
 * lets the user open a player, search, or upload audio. onCreate reads the intent extras, wires up
 * the list, adapter and footer, binds the login service and calls loaderData(false). loaderData
 * starts a load task whose listener either resets or extends the list, adds each item as the task
 * reports it, and stores the current and total page numbers from the finished result. onScroll
 * asks for the next page when the bottom is reached and no load is running, and onDestroy unbinds
 * the service and cancels a pending task.
 */
package com.belvoro.zhangshangyutu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.ContentCenterAudioChannelLoadTask;
import com.gartetor.school.LoginService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.RssChannelAdapter;
import com.gartetor.upload.FileUploadActivity;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class AudioContentActivity extends DefaultActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView tvTitle;
	private ImageView btnBack, btnAudioUpload,btnSearch;
	private ListView lvContent;
	private View mWaitProgressBar;

	private View footerView;
	private RelativeLayout rlWaitMore;

	private Context context;
	private RssChannelAdapter adapter;
	private List<RssChannelInfo> contentList;

	/**
	 * Both are overwritten by the page info each finished load returns; onScroll compares them to
	 * decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private boolean isSearch;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onScroll does not start a second page
	 * load while one is running.
	 */
	private boolean isLoading = false;
	private String cataId;
	private String keyWord;
	private RssCataInfo rssCataInfo;
	private LoginService.LoginServiceBinder loginServiceBinder;
	private LoginServiceConnection loginServiceConn;

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_audio_content1);

		context = this;

		tvTitle = (TextView) this.findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnAudioUpload = (ImageView) findViewById(R.id.btnaudioUpload);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setVisibility(View.VISIBLE);
		btnAudioUpload.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(this);
		btnAudioUpload.setOnClickListener(this);
		lvContent =  (ListView)findViewById(R.id.contentLv);
		mWaitProgressBar = findViewById(R.id.waitPressBar);

		contentList = new ArrayList<RssChannelInfo>();
		adapter = new RssChannelAdapter(context, contentList,
				R.layout.rss_channel_list_item);
		adapter.setChannel(4);
		adapter.setCollectionsDao(SqliteCollectionsDao.getInstance(context));
		lvContent.setAdapter(adapter);
		lvContent.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		lvContent.setOnScrollListener(this);
		lvContent.setOnItemClickListener(this);
		lvContent.setFooterDividersEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; its rlWaitMore spinner stays hidden until a load with more
		// set to true begins.
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout)footerView.findViewById(R.id.rlWaitMore);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.addFooterView(footerView);
		Intent intent = getIntent();
		isSearch = intent.getBooleanExtra("isSearch", false);
		keyWord = intent.getStringExtra("keyWord");
		// The intent must carry this extra, because its id and name are read unconditionally, even
		// in search mode, where the title still comes from the category.
		rssCataInfo = intent.getParcelableExtra("RssCataInfo");
		this.cataId = rssCataInfo.getCataId();
		tvTitle.setText(rssCataInfo.getCataName());
		btnBack.setOnClickListener(this);
		loginServiceConn = new LoginServiceConnection();
		// With flags 0, binding does not create the service, so loginServiceBinder stays null
		// until a running instance connects, and until then the upload button does nothing.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);
		loaderData(false);
	}

	/**
	 * With more false, paging resets to page 1 and onPreExecute clears the list. With more true,
	 * the page in currentPage is appended, which onScroll has already incremented. Any unfinished
	 * task is cancelled first so only one task feeds the adapter.
	 */
	public void loaderData(final boolean more) {
		if (!more) {
			currentPage = 1;
			totalPage = 1;
		}

		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		curTask = new ContentCenterAudioChannelLoadTask(context);
		curTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				if (!more) {
					lvContent.setFooterDividersEnabled(false);
					mWaitProgressBar.setVisibility(View.VISIBLE);
					rlWaitMore.setVisibility(View.GONE);
					adapter.clear();
				} else {
					lvContent.setFooterDividersEnabled(true);
					rlWaitMore.setVisibility(View.VISIBLE);
				}
				isLoading = true;
			}

			@Override
			public void onUpdateProgress(Object obj) {
				// Rows arrive one at a time as the task publishes progress, and the list is
				// refreshed in onPostExecute.
				adapter.add((RssChannelInfo) obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				mWaitProgressBar.setVisibility(View.GONE);
				lvContent.setFooterDividersEnabled(true);
				rlWaitMore.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				isLoading = false;
				RssPageInfo pageInfo = (RssPageInfo) obj;
				// The page numbers come from the response, so paging follows the server even if it
				// returns a different page than requested.
				currentPage = pageInfo.getCpage();
				totalPage = pageInfo.getTotalPage();
				// The empty-result toast appears only for a fresh search, not when an appended
				// page adds nothing.
				if (isSearch && !more) {
					if (adapter.getCount() == 0) {
						ToastManager.showTextToast(context, R.string.no_search_result_try_other_keyword);
					}
				}
			}

		});
		curTask.setCollectionsDao(SqliteCollectionsDao.getInstance(this));
		if (isSearch) {
			curTask.execute(new String[] { String.format(
					WebInterfaces.AUDIO_SEARCH_URL, keyWord, currentPage) });
		} else {
			curTask.execute(new String[] { String.format(
					WebInterfaces.AUDIO_LIST_URL, cataId, currentPage) });
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires when the last row, counting the footer, is visible. For example, 20 rows plus
		// the footer give 21, and with 13 as the first visible row and 8 visible, 13+8=21, so page
		// 2 loads if totalPage is at least 2. Requiring more than 2 items keeps a nearly empty
		// list from triggering loads.
		if ((totalItemCount == firstVisibleItem + visibleItemCount)
				&& totalItemCount > 2 && (!isLoading)) {
			if (currentPage < totalPage) {
				currentPage++;
				loaderData(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The guard keeps the footer row, which sits after the data rows, from being treated as a
		// channel.
		if (position < contentList.size()) {
			RssChannelInfo channelInfo = contentList.get(position);
			AudioChannelInfo audioInfo = new AudioChannelInfo();
			audioInfo.setDxid(channelInfo.getUuid());
			audioInfo.setName(channelInfo.getChannel());
			Intent intent = new Intent(this, AudioPlayerActivity3.class);
			intent.putExtra("audioInfo", audioInfo);
			startActivity(intent);
		}
	}

	/**
	 * Holds the single load in flight. Each loaderData call replaces it, and onDestroy cancels it.
	 */
	ContentCenterAudioChannelLoadTask curTask;

	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	public void dismissWaitView() {
		mWaitProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(loginServiceConn);
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btnBack) {
			finish();
		} else if (vid == R.id.btnSearch) {
			Intent intent = new Intent(this, ContentSearchActivity.class);
			intent.putExtra("channel", 10);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		} else if (vid == R.id.btnaudioUpload) {
			// The upload screen opens only once the binder is connected and checkNeedLogin returns
			// false.
			if (loginServiceBinder != null
					&& !loginServiceBinder.checkNeedLogin(context)) {
				Intent intent = new Intent(this, FileUploadActivity.class);
				intent.putExtra("uploadType",
						UploadFileInfo.audioType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
			}
		}
	}
}
