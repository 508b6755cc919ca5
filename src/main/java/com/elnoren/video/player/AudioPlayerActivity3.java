/*
 * Shows and controls one audio album whose playback runs in AudioPlayerService. It starts and
 * binds the service, then drives it only through the MediaPlayerBinder. On connect it either takes
 * over the album already loaded in the service, or resets the service to load this album's list.
 * The service pushes state back through playerActionListener, which updates the play button, wait
 * indicator, seek bar and episode grid. finish reports the album id and a one-based episode to the
 * caller.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.DroidApplication;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放界面：播放由 AudioPlayerService 在后台进行，离开界面后继续播放。
 * 传入 "audioInfo"(AudioChannelInfo)；返回 "uuid"(专辑id) 和 "episode"(当前播放的集数，从1开始)。
 */
public class AudioPlayerActivity3 extends Activity implements View.OnClickListener {

	private AudioChannelInfo audioInfo;
	private TextView tvTitle;
	private TextView tvEpisode;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private SeekBar sbProgress;
	private ImageButton ibtnPlayPause;
	private View pbWait;
	private AudioPlayerAdapter adapter;
	private final List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
	/**
	 * True while the user drags the seek bar, so progress callbacks from the service don't move
	 * the thumb under the finger.
	 */
	private boolean changing = false;

	private AudioPlayerService.MediaPlayerBinder mBinder;
	private final MediaServiceConnection connection = new MediaServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player3);

		audioInfo = (AudioChannelInfo) getIntent().getSerializableExtra("audioInfo");
		if (audioInfo == null) {
			// An empty info keeps the later getName and getDxid calls from failing when the extra
			// is missing.
			audioInfo = new AudioChannelInfo();
		}

		tvTitle = (TextView) findViewById(R.id.tvAudioTitle);
		tvEpisode = (TextView) findViewById(R.id.tvAudioEpisode);
		tvCurrentTime = (TextView) findViewById(R.id.tvAudioCurrentTime);
		tvTotalTime = (TextView) findViewById(R.id.tvAudioTotalTime);
		sbProgress = (SeekBar) findViewById(R.id.sbAudioProgress);
		ibtnPlayPause = (ImageButton) findViewById(R.id.ibtnAudioPlayPause);
		pbWait = findViewById(R.id.pbAudioWait);
		GridView gvEpisodes = (GridView) findViewById(R.id.gvAudioEpisodes);
		Button btnBack = (Button) findViewById(R.id.btnAudioBack);

		tvTitle.setText(audioInfo.getName());
		btnBack.setOnClickListener(this);
		ibtnPlayPause.setOnClickListener(this);
		findViewById(R.id.ibtnAudioPrevious).setOnClickListener(this);
		findViewById(R.id.ibtnAudioNext).setOnClickListener(this);
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvCurrentTime.setText(timeText(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changing = false;
				if (mBinder != null) {
					// The seek happens once, when the drag ends. Positions in between only update
					// the time label.
					mBinder.seekTo(seekBar.getProgress());
				}
			}
		});

		adapter = new AudioPlayerAdapter(this, playList);
		adapter.setBtnClickListener(new AudioPlayerAdapter.BtnClickListener() {

			@Override
			public boolean btnClick(int position) {
				// Returns false before the service is bound, so the adapter knows the tap did
				// nothing.
				if (mBinder != null) {
					mBinder.playEpisode(position);
					return true;
				}
				return false;
			}
		});
		gvEpisodes.setAdapter(adapter);
		showPlaying(false);

		Intent service = new Intent(this, AudioPlayerService.class);
		// Started as well as bound, so the service keeps playing after this screen unbinds in
		// onDestroy.
		startService(service);
		if (getApplication() instanceof DroidApplication) {
			((DroidApplication) getApplication()).addService(AudioPlayerService.Action);
		}
		bindService(service, connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Clears the listener only if it is still this screen's own, since another instance may
		// have set its listener since.
		if (mBinder != null && mBinder.getPlayerActionListener() == playerActionListener) {
			mBinder.setPlayerActionListener(null);
		}
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("uuid", audioInfo.getDxid());
		int episode = 0;
		// The episode is reported only when the service still holds this album, otherwise 0.
		// Example: a current index of 2 returns episode 3.
		if (mBinder != null && audioInfo.getDxid() != null && audioInfo.getDxid().equals(mBinder.getSeriesId())) {
			episode = mBinder.getCurrentEpisode() + 1;
		}
		data.putExtra("episode", episode);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnAudioBack) {
			finish();
		} else if (mBinder == null) {
			return;
		} else if (id == R.id.ibtnAudioPlayPause) {
			if (mBinder.isPlaying()) {
				mBinder.pause();
			} else {
				mBinder.play();
			}
		} else if (id == R.id.ibtnAudioPrevious) {
			mBinder.previous();
		} else if (id == R.id.ibtnAudioNext) {
			mBinder.next();
		}
	}

	private void refreshPlayList() {
		playList.clear();
		// getPlayList returns a new list, so the adapter's data changes only here.
		playList.addAll(mBinder.getPlayList());
		int episode = mBinder.getCurrentEpisode();
		adapter.setCurrentPlay(episode);
		adapter.notifyDataSetChanged();
		// -1 means nothing has started yet, so the episode label keeps its last text.
		if (episode >= 0) {
			tvEpisode.setText(String.format("第%d集", episode + 1));
		}
	}

	private void showPlaying(boolean playing) {
		ibtnPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	/**
	 * 125000 ms gives 125 s and "02:05". Minutes are not wrapped into hours, so 3725000 ms gives
	 * "62:05".
	 */
	private static String timeText(int msec) {
		int seconds = msec / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private final AudioPlayerService.PlayerActionListener playerActionListener = new AudioPlayerService.PlayerActionListener() {

		@Override
		public void onStoped() {
			pbWait.setVisibility(View.GONE);
			showPlaying(false);
		}

		@Override
		public void onPrevious() {
		}

		@Override
		public void onCompleted() {
			showPlaying(false);
		}

		@Override
		public void onPlayed() {
			pbWait.setVisibility(View.GONE);
			showPlaying(true);
		}

		@Override
		public void onPaused() {
			showPlaying(false);
		}

		@Override
		public void onNext() {
		}

		@Override
		public void onMediaSize(int totalLength) {
			sbProgress.setMax(totalLength);
			tvTotalTime.setText(timeText(totalLength));
		}

		@Override
		public void onLoading() {
			pbWait.setVisibility(View.VISIBLE);
			if (mBinder != null) {
				// The service calls onLoading both when it requests the list and when it starts an
				// episode, so refreshing here also moves the current-episode mark.
				refreshPlayList();
			}
		}

		@Override
		public void onStarted(int currentTime) {
			sbProgress.setProgress(currentTime);
		}

		@Override
		public void onProgress(int currentLength) {
			if (!changing) {
				sbProgress.setProgress(currentLength);
			}
		}

		@Override
		public void onPlayListOk() {
			refreshPlayList();
		}
	};

	class MediaServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (AudioPlayerService.MediaPlayerBinder) service;
			mBinder.setPlayerActionListener(playerActionListener);
			// Same album: the UI is rebuilt from the service's list, duration, position and play
			// or loading state, without touching playback.
			if (audioInfo.getDxid() != null && audioInfo.getDxid().equals(mBinder.getSeriesId())) {
				// 正在播放(或暂停)的就是这个专辑
				refreshPlayList();
				int length = mBinder.getDuration();
				sbProgress.setMax(length);
				tvTotalTime.setText(timeText(length));
				sbProgress.setProgress(mBinder.getCurrentPosition());
				showPlaying(mBinder.isPlaying());
				pbWait.setVisibility(mBinder.isLoading() ? View.VISIBLE : View.GONE);
			} else {
				if (mBinder.getSeriesId() != null) {
					// Another album is loaded. reset stops it and clears its list before this
					// album is set.
					mBinder.reset();
				}
				mBinder.setPlayListLoader(new JsonAudioPlayListLoader(audioInfo.getDxid()));
				mBinder.setSeriesId(audioInfo.getDxid());
				mBinder.setAudioInfo(audioInfo);
				// Clears the player and list and requests page 1. The service starts episode 0
				// when the first page arrives.
				mBinder.resetPlayer();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	}
}
