/*
 * Plays the episodes of one audio album in the background. The list comes from a PlayListLoader
 * one page at a time. Each page is appended, the next page is requested until the last one, and
 * the first page that arrives at an empty list starts episode 0. SSAudioPlayer callbacks update
 * the state kept here (curEpisode, loading, seriesId) and are forwarded to at most one
 * PlayerActionListener. A finished episode moves on to the next, and each prepared episode is
 * announced by broadcast.
 */
package com.elnoren.video.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.util.VideoModuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频后台播放服务：取专辑的播放列表(PlayListLoader，分页的逐页接着取)，
 * 用 SSAudioPlayer 依次播放各集；界面离开后继续播放。
 */
public class AudioPlayerService extends Service implements SSAudioPlayer.SSMediaPlayerListener,
		PlayListLoader.LoadPlayListListener {

	/** 服务的Action(退出应用时据此停止服务) */
	public static String Action = "com.elnoren.video.player.AudioPlayerService";

	/**
	 * 播放状态的回调
	 */
	public interface PlayerActionListener {
		void onStoped();

		void onPrevious();

		void onCompleted();

		void onPlayed();

		void onPaused();

		void onNext();

		void onMediaSize(int totalLength);

		void onLoading();

		void onStarted(int currentTime);

		void onProgress(int currentLength);

		void onPlayListOk();
	}

	private final MediaPlayerBinder binder = new MediaPlayerBinder();
	private final List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
	private SSAudioPlayer audioPlayer;
	private PlayListLoader playListLoader;
	/**
	 * A single listener, replaced by whichever screen sets it. It may be null, so every use is
	 * guarded.
	 */
	private PlayerActionListener playerActionListener;
	private String seriesId;
	/** 当前播放的集(从0开始)，-1为未播放 */
	private int curEpisode = -1;
	/**
	 * True from a list or episode request until onPrepared, onError or an empty first page; play()
	 * does nothing meanwhile.
	 */
	private boolean loading = false;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the thread that runs onCreate, so posted work runs there.
		handler = new Handler();
		audioPlayer = newPlayer();
	}

	private SSAudioPlayer newPlayer() {
		SSAudioPlayer player = new SSAudioPlayer(this);
		player.setMediaType(SSAudioPlayer.MEDIA_TYPE_AUDIO);
		player.setPlayerListener(this);
		return player;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopLoader();
		audioPlayer.stop();
		super.onDestroy();
	}

	public class MediaPlayerBinder extends IMediaPlayerControler.Stub {

		@Override
		public boolean isPlaying() {
			return audioPlayer.isPlaying();
		}

		public boolean isPaused() {
			return audioPlayer.isPaused();
		}

		public boolean isLoading() {
			return loading;
		}

		@Override
		public String getSeriesId() {
			return seriesId;
		}

		public void setSeriesId(String id) {
			seriesId = id;
		}

		public void setAudioInfo(AudioChannelInfo info) {
		}

		public void setPlayListLoader(PlayListLoader loader) {
			stopLoader();
			playListLoader = loader;
		}

		public PlayerActionListener getPlayerActionListener() {
			return playerActionListener;
		}

		public void setPlayerActionListener(PlayerActionListener listener) {
			playerActionListener = listener;
		}

		/**
		 * 重新取播放列表，取到后从第一集开始播放
		 */
		public void resetPlayer() {
			// Unlike reset, the series id and loader stay, so the reloaded list belongs to the
			// same album.
			audioPlayer.reset();
			playList.clear();
			curEpisode = -1;
			if (playListLoader != null) {
				loading = true;
				if (playerActionListener != null) {
					playerActionListener.onLoading();
				}
				playListLoader.setLoadPlayListListener(AudioPlayerService.this);
				playListLoader.loadPlayListAsync(1);
			}
		}

		/**
		 * 停止播放，不再对应任何专辑
		 */
		public void reset() {
			// The loader is stopped and detached first, so a page arriving later can't refill the
			// cleared list.
			stopLoader();
			audioPlayer.reset();
			playList.clear();
			curEpisode = -1;
			seriesId = null;
			loading = false;
			if (playerActionListener != null) {
				playerActionListener.onStoped();
			}
		}

		/**
		 * 停止播放并释放播放器
		 */
		public void stop() {
			reset();
			audioPlayer.stop();
			// A fresh player replaces the stopped one, so the binder stays usable afterwards.
			audioPlayer = newPlayer();
		}

		public List<SSVideoPlayListBean> getPlayList() {
			// Callers get a new list and can't change the service's own.
			return new ArrayList<SSVideoPlayListBean>(playList);
		}

		/** 当前播放的集(从0开始)，-1为未播放 */
		public int getCurrentEpisode() {
			return curEpisode;
		}

		public void playEpisode(int episode) {
			AudioPlayerService.this.playEpisode(episode);
		}

		public void play() {
			if (audioPlayer.isPaused()) {
				audioPlayer.play();
				if (playerActionListener != null) {
					playerActionListener.onPlayed();
				}
			} else if (!audioPlayer.isPlaying() && !loading && !playList.isEmpty()) {
				// Resumes from the remembered episode, or episode 0 when none has played. Ignored
				// while loading or with an empty list.
				AudioPlayerService.this.playEpisode(curEpisode < 0 ? 0 : curEpisode);
			}
		}

		public void pause() {
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				if (playerActionListener != null) {
					playerActionListener.onPaused();
				}
			}
		}

		public void next() {
			// With curEpisode -1 and a non-empty list this starts episode 0. At the last episode
			// it does nothing.
			if (curEpisode + 1 < playList.size()) {
				if (playerActionListener != null) {
					playerActionListener.onNext();
				}
				AudioPlayerService.this.playEpisode(curEpisode + 1);
			}
		}

		public void previous() {
			if (curEpisode > 0) {
				if (playerActionListener != null) {
					playerActionListener.onPrevious();
				}
				AudioPlayerService.this.playEpisode(curEpisode - 1);
			}
		}

		public void seekTo(int msec) {
			audioPlayer.seekTo(msec);
		}

		public int getDuration() {
			return audioPlayer.getVideoLength();
		}

		public int getCurrentPosition() {
			return audioPlayer.getCurrentPlayPosition();
		}
	}

	private void stopLoader() {
		if (playListLoader != null) {
			playListLoader.stopLoad();
			playListLoader.setLoadPlayListListener(null);
			playListLoader = null;
		}
	}

	private void playEpisode(int episode) {
		// Out-of-range indexes are ignored, and so is every index while the list is empty.
		if (episode < 0 || episode >= playList.size()) {
			return;
		}
		curEpisode = episode;
		loading = true;
		if (playerActionListener != null) {
			playerActionListener.onLoading();
		}
		audioPlayer.start(playList.get(episode).getStrVideoRemoteUrl());
	}

	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> list, VideoSeriesInfo videoSeries, int totalPage, int currentPage) {
		// Taken before appending, so only a page arriving at an empty list can start playback.
		// Example: with totalPage 3, page 1 starts episode 0 and requests page 2, page 2 requests
		// page 3, and page 3 requests nothing.
		boolean first = playList.isEmpty();
		playList.addAll(list);
		if (currentPage < totalPage && playListLoader != null) {
			// 接着取下一页
			playListLoader.loadPlayListAsync(currentPage + 1);
		}
		if (playerActionListener != null) {
			playerActionListener.onPlayListOk();
		}
		if (first) {
			// An empty first page ends loading and reports a stop.
			if (playList.isEmpty()) {
				loading = false;
				if (playerActionListener != null) {
					playerActionListener.onStoped();
				}
			} else {
				playEpisode(0);
			}
		}
	}

	/*************************** 播放监听器 ***********************************/

	@Override
	public void onPrepared() {
		loading = false;
		final int length = audioPlayer.getVideoLength();
		if (playerActionListener != null) {
			playerActionListener.onMediaSize(length);
		}
		// SSAudioPlayer 在本回调之后才开始播放
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playerActionListener != null) {
					playerActionListener.onStarted(audioPlayer.getCurrentPlayPosition());
					playerActionListener.onPlayed();
				}
			}
		});
		// Broadcast only for a valid current episode, carrying the album id and that episode's
		// video id.
		if (curEpisode >= 0 && curEpisode < playList.size()) {
			Intent intent = new Intent(VideoModuleConfig.ACTION_PLAY_AUDIO);
			intent.putExtra("seriesId", seriesId);
			intent.putExtra("audioId", playList.get(curEpisode).getStrVideoId());
			sendBroadcast(intent);
		}
	}

	@Override
	public void onError() {
		loading = false;
		// The failed episode leaves the player idle, but curEpisode keeps its index, so play()
		// starts it again.
		audioPlayer.reset();
		if (playerActionListener != null) {
			playerActionListener.onStoped();
		}
	}

	@Override
	public void onCompletion() {
		if (playerActionListener != null) {
			playerActionListener.onCompleted();
		}
		// Advances automatically. After the last episode the screen gets a stop instead.
		if (curEpisode + 1 < playList.size()) {
			if (playerActionListener != null) {
				playerActionListener.onNext();
			}
			playEpisode(curEpisode + 1);
		} else if (playerActionListener != null) {
			playerActionListener.onStoped();
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
	}

	@Override
	public void onPlayProgress(int position) {
		if (playerActionListener != null) {
			playerActionListener.onProgress(position);
		}
	}

	@Override
	public void onPlayerPause(int position) {
	}
}
