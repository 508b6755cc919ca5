/*
 * Lists the user's subscribed audio channels in a grid and either opens a channel in the player
 * screen or toggles its playback through the bound AudioPlayerService. The service is started in
 * onCreate, bound in onStart and unbound in onStop, and the binder it hands back is kept in
 * mBinder. The player listener and updateState keep the adapter's playing uuid and playing flag in
 * step with the service, so one grid cell can show a loading or playing mark.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.DroidApplication;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;
import com.elnoren.video.player.JsonAudioPlayListLoader;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.ContentCenterAudioActivity;
import com.gartetor.util.StatWrapper;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

public class MyAudios extends MySubscriptionActivity {
	/**
	 * Matched in onActivityResult so that only results coming back from AudioPlayerActivity3
	 * update episode progress.
	 */
	private int REQUEST_CODE_AUDIO_PLAYER = 1;
	/**
	 * Created once and reused, with name and dxid overwritten by both gotoDetailPage and gotoPlay
	 * before it is handed on.
	 */
	private AudioChannelInfo audioInfo;

	private MediaServiceConnection mediaServiceConnection;
	/**
	 * 正在播放
	 * */
	private final int PLAYING = 0;
	/**
	 * 正在加载
	 * */
	private final int LOADING = 1;
	/**
	 * 未播放
	 * */
	private final int NOMAL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The service is started explicitly because the later bindService call passes flags 0 (no
		 // auto-create), so binding only connects to a service that is already running.
		 Intent serviceIntent = new Intent(this ,
		 AudioPlayerService.class);
		 startService(serviceIntent);
		 ((DroidApplication) getApplication()).addService(AudioPlayerService.Action);
		 mediaServiceConnection = new MediaServiceConnection();
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		gridViewContainer = inflater.inflate(R.layout.my_audio_grid, null);
		gvSubscriptions = (GridView) gridViewContainer
				.findViewById(R.id.gvAudio);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		tvTitle.setText(R.string.my_audio);
	}

	@Override
	public void initAdapter() {
		adapter = new MyAudiosAdapter(this, channelList);
	}

	@Override
	protected void loadData() {
		// Cancels an unfinished earlier load so that two tasks cannot both deliver results to the
		// same listener.
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		// The value 4 is the same resource type that gotoAddSubscriptionPage gives its catalogue.
		task.execute(new String[] { String.valueOf(4) });
	}

	@Override
	protected int[] makeUndragablePositions() {
		return null;
	}

	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		if (audioInfo == null) {
			audioInfo = new AudioChannelInfo();
		}
		audioInfo.setDxid(channelInfo.getUuid());
		audioInfo.setName(channelInfo.getChannel());

		Intent intent = new Intent(this, AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioInfo);
		startActivityForResult(intent, REQUEST_CODE_AUDIO_PLAYER);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this,
				ContentCenterAudioActivity.class);
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("有声读物");
		cata.setResourceType(4);
		cata.setCataId("-4");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		StatWrapper.onUseSubscribe(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an episode above zero is stored. It is written to the DAO and then copied into the
		// first in-memory channel whose uuid matches, so the grid refreshes without a reload.
		if (requestCode == REQUEST_CODE_AUDIO_PLAYER && resultCode == RESULT_OK) {
			String uuid = data.getStringExtra("uuid");
			int episode = data.getIntExtra("episode", 0);
			if (episode > 0) {
				collectionsDao.updateAudioEpisodeBySiteId(episode, uuid);
				if (channelList != null && channelList.size() > 0) {
					for (RssChannelInfo channelInfo : channelList) {
						if (channelInfo.getUuid().equals(uuid)) {
							channelInfo.setEpisode(episode);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop keeps the connection alive only while the activity
		// is visible.
		Intent serviceIntent = new Intent(this,
				AudioPlayerService.class);
		// 将Service与当前的Activity绑定起来,在这个回调函数里去获取service的自定义Binder进行通信操作
		bindService(serviceIntent,mediaServiceConnection, 0);
	}

	@Override
	protected void onStop() {
		unbindService(mediaServiceConnection);
		super.onStop();
	}

	/**
	 * If a binder exists and nothing is playing, the player is stopped and the service shut down.
	 * If audio is still playing, the service is left running after this screen is gone.
	 */
	@Override
	protected void onDestroy() {
		// 在主界面销毁时检查一下service线程的音乐是否停止播放
		// 如果停止播放直接释放并停止service
		if(mBinder != null && !mBinder.isPlaying()){
			mBinder.stop();
			Intent serviceintent = new Intent(this,
					AudioPlayerService.class);
			stopService(serviceintent);
		}

		super.onDestroy();
	}

	private String dxid;
	/**
	 * Null until onServiceConnected runs; gotoPlay does nothing while it is null.
	 */
	private AudioPlayerService.MediaPlayerBinder mBinder;

	/**
	 * Example: tapping the series that is currently playing resets it and clears the mark. Tapping
	 * it while paused, or tapping a different series, calls startToPlay. An empty uuid is ignored.
	 */
	@Override
	protected void gotoPlay(RssChannelInfo channelInfo) {
		dxid=channelInfo.getUuid();
		if (audioInfo == null) {
			audioInfo = new AudioChannelInfo();
		}
		audioInfo.setName(channelInfo.getChannel());
		audioInfo.setDxid(dxid);
		if (mBinder != null && !StringUtil.isEmpty(dxid)) {
			if (!StringUtil.isEmpty(mBinder.getSeriesId())
					&& mBinder.getSeriesId().equals(dxid)) {
				// 正在播放
				if (mBinder.isPlaying()) {
					mBinder.reset();
					updateState(NOMAL);
				} else {
					// 未播放
						startToPlay();
				}
			} else {
				// 正在播放，需要先停止在播放
				startToPlay();
			}
		}
	}

	/**
	 * Any previous series is reset first, then the loader, series id and info are set before
	 * resetPlayer, so the player starts from the new list. The cell shows LOADING until onPlayed
	 * arrives.
	 */
	private void startToPlay() {
		JsonAudioPlayListLoader jsonAudioLoader = new JsonAudioPlayListLoader(
				dxid);
		if (!StringUtil.isEmpty(mBinder.getSeriesId())) {
			mBinder.reset();
		}
		mBinder.setPlayListLoader(jsonAudioLoader);
		mBinder.setSeriesId(dxid);
		mBinder.setAudioInfo(audioInfo);
		mBinder.resetPlayer();

		updateState(LOADING);
	}

	/**
	 * NOMAL clears the playing uuid. LOADING and PLAYING both mark the binder's current series and
	 * differ only in the playing flag, for example LOADING gives the uuid with playing false.
	 */
	private void updateState(int state) {
		if (state == NOMAL) {
			((MyAudiosAdapter) adapter).setPlayingUuid(null);
			((MyAudiosAdapter) adapter).setPlaying(false);
		} else if (state == LOADING) {
			((MyAudiosAdapter) adapter).setPlayingUuid(mBinder.getSeriesId());
			((MyAudiosAdapter) adapter).setPlaying(false);
		} else if (state == PLAYING) {
			((MyAudiosAdapter) adapter).setPlayingUuid(mBinder.getSeriesId());
			((MyAudiosAdapter) adapter).setPlaying(true);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Both a stop and a pause clear the mark. Track changes, progress and completion events leave
	 * the grid as it is.
	 */
	private AudioPlayerService.PlayerActionListener playerActionListener = new AudioPlayerService.PlayerActionListener() {

		@Override
		public void onStoped() {
			updateState(NOMAL);
		}

		@Override
		public void onPrevious() {
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onPlayed() {
			updateState(PLAYING);
		}

		@Override
		public void onPaused() {
			updateState(NOMAL);
		}

		@Override
		public void onNext() {
		}

		@Override
		public void onMediaSize(int totalLength) {

		}

		@Override
		public void onLoading() {
			updateState(LOADING);
		}

		@Override
		public void onStarted(int currentTime) {

		}

		@Override
		public void onProgress(int currentLength) {
		}

		@Override
		public void onPlayListOk() {
		}
	};
	class MediaServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The adapter is synced with whatever the service is already doing before the listener
			// is attached, so a series still playing from an earlier visit shows as playing.
			mBinder = (AudioPlayerService.MediaPlayerBinder) service;
			try {
				if (mBinder != null && mBinder.isPlaying()) {
					updateState(PLAYING);
				} else {
					// 当前已经不再播放了
					updateState(NOMAL);
				}

				mBinder.setPlayerActionListener(playerActionListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the listener is detached. mBinder keeps its old reference, which onDestroy may
			// still use.
			if (mBinder != null) {
				mBinder.setPlayerActionListener(null);
			}

		}

	}
}
