/*
 * Fragment that lists audio channels, either by category or by keyword search, and loads further
 * pages as the list is scrolled to the bottom. onActivityCreated builds the adapter over
 * contentList, adds a footer spinner, binds RssCloudService and, for a search that has a keyword,
 * starts the first load. loaderData runs a ContentCenterAudioChannelLoadTask: its progress
 * callback adds each channel to the adapter, and its result sets currentPage and totalPage.
 * onScroll uses those fields and isLoading to request the next page. Subscription callbacks go to
 * the service binder once it is connected, and onDestroy cancels the task and unbinds.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.ContentCenterAudioChannelLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class AudioContentFragment extends Fragment implements AbsListView.OnScrollListener, ServiceConnection,
		RssChannelAdapter.SubscriptionListener, AdapterView.OnItemClickListener {
	private ListView lvContent;
	private View mWaitProgressBar;
	private RssChannelAdapter adapter;
	private List<RssChannelInfo> contentList;
	/**
	 * Page numbers are 1-based. A fresh load resets both to 1, and each finished task overwrites
	 * them from the returned page info.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private String cataId;
	private View view;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onScroll cannot start a second page
	 * load while one is running.
	 */
	private boolean isLoading = false;
	private boolean isSearch;
	private String keyWord;
	private View footerView;
	private RelativeLayout rlWaitMore;
	private RssCloudService.RssCloudBinder rssCloudBinder;
	/**
	 * Holds the result of bindService, so onDestroy unbinds only after a successful bind.
	 */
	private boolean isServiceBound = false;

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_audio_content, null);
		lvContent = (ListView) view.findViewById(R.id.contentLv);
		mWaitProgressBar = view.findViewById(R.id.waitPressBar);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contentList = new ArrayList<RssChannelInfo>();
		adapter = new RssChannelAdapter(getActivity(), contentList, R.layout.rss_channel_list_item);
		adapter.setChannel(4);
		adapter.setCollectionsDao(SqliteCollectionsDao.getInstance(getActivity()));
		adapter.setSubscriptionListener(this);
		lvContent.setAdapter(adapter);
		lvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		lvContent.setOnScrollListener(this);
		lvContent.setOnItemClickListener(this);
		lvContent.setFooterDividersEnabled(false);

		// The footer spinner stays hidden except while a next page is loading.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.addFooterView(footerView);
		isServiceBound = getActivity().bindService(new Intent(getActivity(), RssCloudService.class), this, android.content.Context.BIND_AUTO_CREATE);

		if (getArguments() != null) {
			isSearch = getArguments().getBoolean("isSearch", false);
			keyWord = getArguments().getString("keyWord");
			// Only a search with a keyword loads automatically here. Category mode needs setCataId
			// and then an external loaderData call.
			if (isSearch && keyWord != null) {
				loaderData(false);
			}
		}
	}

	/**
	 * With more false, loading restarts at page 1 and clears the adapter. With more true, it
	 * fetches currentPage, which onScroll has already incremented.
	 */
	public void loaderData(final boolean more) {
		if (!more) {
			currentPage = 1;
			totalPage = 1;
		}
		// Cancels an unfinished task so its results don't mix with those of the new request.
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		curTask = new ContentCenterAudioChannelLoadTask(getActivity());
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
				currentPage = pageInfo.getCpage();
				totalPage = pageInfo.getTotalPage();
				// The empty-result toast appears only for the first page of a search.
				if (isSearch && !more && adapter.getCount() == 0) {
					ToastManager.showTextToast(getActivity(), R.string.no_search_result_try_other_keyword);
				}
			}
		});
		curTask.setCollectionsDao(SqliteCollectionsDao.getInstance(getActivity()));
		if (isSearch) {
			// Both URL templates take the query value first (keyword or cataId) and then the page
			// number.
			curTask.execute(String.format(WebInterfaces.AUDIO_SEARCH_URL, keyWord, currentPage));
		} else {
			curTask.execute(String.format(WebInterfaces.AUDIO_LIST_URL, cataId, currentPage));
		}
	}

	ContentCenterAudioChannelLoadTask curTask;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The bottom is reached when the last visible position equals totalItemCount, which
		// includes the footer row. For example, 20 items plus the footer give 21, and
		// firstVisibleItem 15 with 6 visible rows matches. The check for more than 2 items skips
		// nearly empty lists.
		if ((totalItemCount == (firstVisibleItem + visibleItemCount)) && totalItemCount > 2) {
			// 到达底部
			if (!isLoading) {
				// For example, with currentPage 2 and totalPage 5 the page becomes 3 and is
				// appended. When the two are equal, scrolling does nothing.
				if (currentPage < totalPage) {
					currentPage++;
					loaderData(true);
				}
			}
		}
	}

	@Override
	public void onAddSubscription(RssChannelInfo channelInfo) {
		// The binder is null until the service connects, so an early add is skipped while the
		// statistic is still recorded.
		if (null != rssCloudBinder) {
			rssCloudBinder.addSubscription("", channelInfo.getUuid(), channelInfo.getChannel(),
					channelInfo.getResourceType());
		}
		StatWrapper.onAddSubscribe(getActivity());
	}

	@Override
	public void onDelSubscription(RssChannelInfo channelInfo) {
		if (null != rssCloudBinder) {
			if (null != channelInfo) {
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond contentList.size(), such as the footer row, are ignored.
		if (position < contentList.size()) {
			RssChannelInfo channelInfo = contentList.get(position);
			AudioChannelInfo audioInfo = new AudioChannelInfo();
			audioInfo.setDxid(channelInfo.getUuid());
			audioInfo.setName(channelInfo.getChannel());
			// 启动音频播放界面
			Intent intent = new Intent(getActivity(), AudioPlayerActivity3.class);
			intent.putExtra("audioInfo", audioInfo);
			startActivity(intent);
		}
	}

	public void dismissWaitView() {
		mWaitProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		// Clearing the binder after unbinding stops later subscription callbacks from using the
		// released service.
		if (isServiceBound) {
			getActivity().unbindService(this);
			isServiceBound = false;
			rssCloudBinder = null;
		}
		super.onDestroy();
	}
}
