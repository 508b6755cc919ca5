/*
 * Wraps one Android MediaPlayer for video, tracks its own PLAY, PAUSE or STOP state, and forwards
 * the player's callbacks to a single SSMediaPlayerListener. start(path) resets the player,
 * registers every callback and prepares asynchronously. Playback starts by itself only when two
 * callbacks have both arrived: onPrepared with a nonzero duration and onVideoSizeChanged with
 * nonzero dimensions. Whichever of them arrives second calls playVideo. While playing, a Handler
 * loop reports the position every 100 ms until a pause, stop, reset, completion or error removes
 * it.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.gartetor.util.L;

public class SSMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener {
	public static final String TAG = SSMediaPlayer.class.getSimpleName();

	public static final int PLAY = 1;

	public static final int PAUSE = 2;

	public static final int STOP = 3;

	public static final int MEDIA_TYPE_VIDEO = 2;

	public static final int MEDIA_TYPE_AUDIO = 1;

	public interface SSMediaPlayerListener {
		void onPrepared();

		void onError();

		void onCompletion();

		void onBufferingUpdate(int percent);

		void onPlayProgress(int position);

		void onPlayerPause(int position);
	}

	/**
	 * Only controls whether the display stays on during playback; video, the default, keeps it on.
	 */
	private int mediaType = MEDIA_TYPE_VIDEO;

	/**
	 * Duration in milliseconds from onPrepared; doCleanUp leaves it, so it survives reset.
	 */
	private int videoLength;

	private int videoWidth;

	private int videoHeight;

	/**
	 * Maintained by this class and never read from MediaPlayer; isPlaying and isPaused depend only
	 * on it.
	 */
	private int state = STOP;

	private SSMediaPlayerListener playerListener;

	private SurfaceHolder holder;

	/**
	 * Set only by a size report with both dimensions nonzero; it is one of the two conditions in
	 * canPlay.
	 */
	private boolean isVideoSizeKnown = false;

	private boolean isVideoReady = false;

	private MediaPlayer player = new MediaPlayer();

	public SSMediaPlayer(Context context) {

	}

	/**
	 * reset first makes the reused player accept a new data source; display and all six callbacks
	 * are set before preparing so onPrepared and the size report reach this object. Setup
	 * exceptions are printed only, and the listener is not told.
	 */
	public void start(String path) {
		player.reset();
		player.setDisplay(holder);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);

		this.setScreenOnWhilePlaying();
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (player != null) {
			player.start();
			state = PLAY;

			this.setScreenOnWhilePlaying();
			setProgressTimer();
		}
	}

	/**
	 * The pause position is sent to the listener first, while the player still reports playing;
	 * afterwards getCurrentPlayPosition would return 0.
	 */
	public void pause() {
		releaseProgressTimer();
		if (playerListener != null) {
			playerListener.onPlayerPause(getCurrentPlayPosition());
		}
		
		if (player != null && player.isPlaying()) {
			player.pause();
			state = PAUSE;

			this.setScreenOnWhilePlaying();
		}
	}

	/**
	 * Ends progress reports, switches the screen flag off, removes the callbacks and releases the
	 * player, then clears size and readiness and sets STOP.
	 */
	public void stop() {
		releaseProgressTimer();
		if (player != null) {
			player.setScreenOnWhilePlaying(false);
			player.setOnBufferingUpdateListener(null);
			player.setOnCompletionListener(null);
			player.setOnErrorListener(null);
			player.setOnPreparedListener(null);
			player.setOnSeekCompleteListener(null);

			player.release();
		}
		this.doCleanUp();
		state = STOP;
	}

	public void seekTo(int msec) {
		if (player != null) {
			try {
				player.seekTo(msec);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the player and its callbacks, so a later start can reuse them.
	 */
	public void reset() {
		releaseProgressTimer();
		if (player != null) {
			player.reset();
		}
		this.doCleanUp();
		state = STOP;
	}
	
	public boolean isPlaying() {
		return state == PLAY;
	}
	
	public boolean isPaused() {
		return state == PAUSE;
	}

	@SuppressWarnings("deprecation")
	private void setScreenOnWhilePlaying() {
		if (mediaType == MEDIA_TYPE_VIDEO) {
			player.setScreenOnWhilePlaying(true);
		} else {
			player.setScreenOnWhilePlaying(false);
		}
	}

	/**
	 * Clearing both flags makes the next start wait for a new prepare and a new size report before
	 * it autostarts.
	 */
	private void doCleanUp() {
		videoWidth = 0;
		videoHeight = 0;
		isVideoReady = false;
		isVideoSizeKnown = false;
	}

	/**
	 * Example: onPrepared reads 60000 ms before any size has arrived, so this returns false; a
	 * later onVideoSizeChanged(1280, 720) makes it true and starts playback.
	 */
	private boolean canPlay() {
		return isVideoReady && isVideoSizeKnown;
	}

	private void playVideo() {
		player.start();
		setProgressTimer();
		state = PLAY;
	}

	/**
	 * Handler created with the no-argument constructor, so it uses the creating thread's looper;
	 * each report queues the next one 100 ms later until removeMessages stops it.
	 */
	class PlayerHandler extends Handler {
		public static final int SHOW_PROGRESS = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				final int position = getCurrentPlayPosition();
				if (playerListener != null) {
					playerListener.onPlayProgress(position);
				}
				// reschedule the progress report every 100 ms
				msg = obtainMessage(SHOW_PROGRESS);
				sendMessageDelayed(msg, 100);

				break;
			}
		}
	}

	private PlayerHandler mHandler = new PlayerHandler();

	private void setProgressTimer() {
		Message msg = mHandler.obtainMessage(PlayerHandler.SHOW_PROGRESS);
		mHandler.sendMessage(msg);
	}

	private void releaseProgressTimer() {
		mHandler.removeMessages(PlayerHandler.SHOW_PROGRESS);
	}

	/**
	 * A throwing getDuration, or a duration of 0, returns without marking readiness, so neither
	 * the listener nor autostart runs.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			videoLength = mp.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (videoLength != 0) {
			isVideoReady = true;
			if (playerListener != null) {
				playerListener.onPrepared();
			}
			if (canPlay()) {
				playVideo();
			}
		}
	}

	/**
	 * Returning true tells MediaPlayer the error is handled, so onCompletion does not follow; the
	 * state is not changed here.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseProgressTimer();
		if (playerListener != null) {
			playerListener.onError();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		releaseProgressTimer();
		if (playerListener != null) {
			playerListener.onCompletion();
		}
		state = STOP;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (playerListener != null) {
			playerListener.onBufferingUpdate(percent);
		}
	}

	/**
	 * A seek made while paused stays paused; any other state becomes PLAY.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (state != PAUSE) {
			state = PLAY;
		}
	}

	/**
	 * A report with width or height 0 is logged and ignored, so autostart then waits for a later
	 * nonzero report or an explicit play().
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			L.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		isVideoSizeKnown = true;
		videoWidth = width;
		videoHeight = height;
		if (canPlay()) {
			playVideo();
		}
	}

	public void setMediaType(int type) {
		mediaType = type;
	}

	public int getMediaType() {
		return mediaType;
	}

	/**
	 * Also sets the display on the existing player, so a surface that arrives after start is still
	 * used.
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		this.holder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void setPlayerListener(SSMediaPlayerListener listener) {
		playerListener = listener;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Returns 0 unless the player is currently playing; a paused player or a failed query also
	 * gives 0.
	 */
	public int getCurrentPlayPosition() {
		int position = 0;
		try {
			if (player != null && player.isPlaying()) {
				position = player.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}      
		return position;
	}

	public int getState() {
		return state;
	}
}
