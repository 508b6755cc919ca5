/*
 * Wraps an Android MediaPlayer so that starting, playing, pausing and stopping run on a background
 * worker thread, while results reach a PlayerListener on the thread that built this object. Public
 * calls append Commands to a shared queue under its lock and record the requested state. The
 * worker drains the queue one command at a time, exits when it is empty, and the next enqueue
 * starts a new worker. One MediaPlayerListener per player turns MediaPlayer callbacks into
 * PlayerHandler messages, and once preparation succeeds a self-reposting ProgressRunnable reports
 * the position every 100 ms.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.gartetor.util.L;

import java.util.LinkedList;

public class MyAsyncMediaPlayer {
	private static final String mTag = MyAsyncMediaPlayer.class
			.getSimpleName();
	public static final String TAG = MyAsyncMediaPlayer.class.getSimpleName();
	/**
	 * Filled in by onPrepared from the prepared player and read by the getters below.
	 */
	private int videoLength;
	private int videoHeight;
	private int videoWidth;
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private int mediaType = MEDIA_TYPE_VIDEO;
	/**
	 * Set through setSeeking; while true the progress timer is stopped.
	 */
	private boolean seeking = false;

	/**
	 * Its monitor also guards the public writes of mThread and mState, so enqueueing and the
	 * worker's exit check cannot interleave.
	 */
	private final LinkedList<Command> mCmdQueue = new LinkedList<Command>();
	private PlayThread mThread;
	/**
	 * The last requested state, not what the player is actually doing. It starts at STOP, so
	 * stop() before any start() does nothing.
	 */
	private int mState = STOP;

	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWakeWifiLock;

	/**
	 * Created without a Looper, so it binds to the constructing thread's Looper and every
	 * PlayerListener call runs there; constructing on a thread with no Looper throws.
	 */
	private PlayerHandler mHandler = new PlayerHandler();
	private MyMediaPlayer mPlayer;

	private SurfaceHolder holder;
	private PlayerListener playerListener;
	private ProgressRunnable progressRunnable;

	public MyAsyncMediaPlayer(Context context) {

	}

	/**
	 * These codes serve both as Command codes and as values of mState.
	 */
	private static final int START = 1;
	private static final int PLAY = 2;
	private static final int PAUSE = 3;
	private static final int STOP = 4;
	private static final int SEEK = 5;

	private static final class Command {
		int code;
		Context context;
		String path;
		boolean looping;
		int stream;
		int position;

		public String toString() {
			return "{ code=" + code + " looping=" + looping + " stream="
					+ stream + " path=" + path + " }";
		}
	}

	public void start(Context context, String path, boolean loop, int stream) {
		Log.i(mTag, "start-----------------");
		Command cmd = new Command();
		cmd.code = START;
		cmd.context = context;
		cmd.path = path;
		cmd.looping = loop;
		cmd.stream = stream;

		synchronized (mCmdQueue) {
			enqueueLocked(cmd);
			mState = START;
		}
	}

	public void play() {
		Log.i(mTag, "play------------------");
		Command cmd = new Command();
		cmd.code = PLAY;
		synchronized (mCmdQueue) {
			enqueueLocked(cmd);
			mState = PLAY;
		}
	}

	public void pause() {
		Log.i(mTag, "pause-----------------");
		Command cmd = new Command();
		cmd.code = PAUSE;
		synchronized (mCmdQueue) {
			enqueueLocked(cmd);
			mState = PAUSE;
		}
	}

	public void stop() {
		Log.i(mTag, "stop");
		synchronized (mCmdQueue) {
			// Clearing first discards pending work. For example, start() then stop() before the
			// worker takes START leaves only STOP queued, which finds mPlayer null and does
			// nothing.
			if (mState != STOP) {
				mCmdQueue.clear();
				Command cmd = new Command();
				cmd.code = STOP;
				enqueueLocked(cmd);
				mState = STOP;
			}
		}
	}

	public void seekTo(int position) {
		Log.i(mTag, "seekTo------------------");
		// Runs directly on the caller's thread, bypassing the queue; before the worker has built a
		// player it has no effect.
		if (mPlayer != null) {
			try {
				mPlayer.seekTo(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(PlayerHandler.ERROR);
			}
		}
	}

	private void setProgressTimer(int delay) {
		// The old runnable is only flagged, not removed from the Handler, so its pending post runs
		// once more and returns without reposting.
		releaseProgressTimer();
		L.i(mTag, "setProgressTimer");
		progressRunnable = new ProgressRunnable();
		if (delay > 0)
			mHandler.postDelayed(progressRunnable, delay);
		else
			mHandler.post(progressRunnable);
	}

	private void releaseProgressTimer() {
		L.i(mTag, "releaseProgressTimer");
		if (progressRunnable != null)
			progressRunnable.setStoped();
	}

	private final class ProgressRunnable implements Runnable {

		private boolean stoped = false;

		@Override
		public void run() {
			// Ends the repost chain for good; resuming needs a new runnable from setProgressTimer.
			if (mPlayer == null || playerListener == null || stoped)
				return;

			try {
				int progress = mPlayer.getCurrentPosition();
				mHandler.obtainMessage(PlayerHandler.PROGRESS, progress, 0)
						.sendToTarget();

				// 再次发送延时消息
				mHandler.postDelayed(this, 100);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(PlayerHandler.ERROR);
			}
		}

		public void setStoped() {
			stoped = true;
		}
	}

	/**
	 * 设置Surface(SurfaceView返回的SurfaceHolder)
	 * 
	 * @param holder
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		// Kept so that startVideo can attach it to a player created later on the worker.
		this.holder = holder;
		if (mPlayer != null) {
			try {
				mPlayer.setDisplay(holder);
				mPlayer.setScreenOnWhilePlaying(holder != null);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(PlayerHandler.ERROR);
			}
		}
	}

	public PlayerListener getPlayerListener() {
		return playerListener;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/**
	 * Must be called with mCmdQueue held. A command with the same code as the last queued one is
	 * dropped, so pause(), pause() queues one PAUSE, and start(A), start(B) keeps only A's path.
	 */
	private void enqueueLocked(Command cmd) {
		if (!mCmdQueue.isEmpty()) {
			Command lastCmd = mCmdQueue.getLast();
			if (cmd.code == lastCmd.code)
				return;
		}

		mCmdQueue.add(cmd);
		if (mThread == null) {
			mThread = new PlayThread();
			mThread.setPriority(Thread.MAX_PRIORITY);
			mThread.start();
		}
	}

	public void setUsesWakeLock(Context context) {
		// Must be called once, before the first command starts the worker; otherwise it throws.
		if (mWakeLock != null || mThread != null) {
			throw new RuntimeException("assertion failed mWakeLock="
					+ mWakeLock + " mThread=" + mThread);
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, mTag);

		// Create a wifilock
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mWakeWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, mTag);
	}

	private void acquireWakeLock() {
		// The isHeld checks keep each lock acquired at most once, so a single release frees it.
		if (mWakeLock != null && !mWakeLock.isHeld())
			mWakeLock.acquire();
		if (mWakeWifiLock != null && !mWakeWifiLock.isHeld())
			mWakeWifiLock.acquire();
	}

	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		if (mWakeWifiLock != null && mWakeWifiLock.isHeld())
			mWakeWifiLock.release();
	}

	class PlayThread extends Thread {
		public void run() {
			while (true) {
				Command cmd = null;
				Log.i(mTag,
						"playThread running mCmdQueue.size = "
								+ mCmdQueue.size());
				// Taking a command and clearing mThread under the same lock as enqueueLocked means
				// an enqueue either sees the running worker or starts a new one.
				synchronized (mCmdQueue) {
					if (!mCmdQueue.isEmpty())
						cmd = mCmdQueue.removeFirst();
					else
						mThread = null;
				}

				if (cmd == null)
					break;

				Log.i(mTag, "playThread running cmd.code " + cmd.code);
				switch (cmd.code) {
				case START:
					startVideo(cmd);
					break;

				case PLAY:
					// A PLAY that runs before any START, or after a STOP, does nothing.
					if (mPlayer != null) {
						mPlayer.start();
						mPlayer.setScreenOnWhilePlaying(false);
						acquireWakeLock();
					}
					break;

				case SEEK:
					if (mPlayer != null) {
						mPlayer.seekTo(cmd.position);
						int progress = mPlayer.getCurrentPosition();
						Log.i(TAG, "SEEK progress=" + progress + " position = "
								+ cmd.position + "--" + mPlayer);
					}
					break;

				case PAUSE:
					// Only acts if the player is really playing. A quick start() then pause() lets
					// START finish preparing and starting, and then PAUSE pauses.
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.setScreenOnWhilePlaying(false);
						mPlayer.pause();
						releaseWakeLock();
					}
					break;

				case STOP:
					releaseProgressTimer();
					if (mPlayer != null) {
						// Flags the listener so that a later onPrepared stops this player instead
						// of reporting PREPARED.
						mPlayer.getMediaPlayerListener().setStoped(true);
						mPlayer.setScreenOnWhilePlaying(false);
						// Listeners are detached before release so no callback reaches this object
						// afterwards.
						mPlayer.setOnBufferingUpdateListener(null);
						mPlayer.setOnCompletionListener(null);
						mPlayer.setOnErrorListener(null);
						mPlayer.setOnPreparedListener(null);
						mPlayer.setOnSeekCompleteListener(null);
						mPlayer.release();
						releaseWakeLock();
						mPlayer = null;
					}
					break;
				}

				// Checked after every command. An empty queue clears mThread under the lock and
				// ends the worker.
				synchronized (mCmdQueue) {
					if (mCmdQueue.size() == 0) {
						mThread = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs on the worker; prepare() blocks it, so commands queued meanwhile wait until preparation
	 * ends or fails.
	 */
	private void startVideo(Command cmd) {
		Log.i(mTag, "startVideo");
		MyMediaPlayer player = new MyMediaPlayer();
		player.setDisplay(holder);
		player.setScreenOnWhilePlaying(holder != null);
		MediaPlayerListener mediaPlayerListener = new MediaPlayerListener();
		player.setMediaPlayerListener(mediaPlayerListener);
		player.setOnBufferingUpdateListener(mediaPlayerListener);
		player.setOnCompletionListener(mediaPlayerListener);
		player.setOnErrorListener(mediaPlayerListener);
		player.setOnPreparedListener(mediaPlayerListener);
		player.setOnSeekCompleteListener(mediaPlayerListener);
		// For video, the screen is kept on while playing even when no holder has been set.
		if (mediaType == MEDIA_TYPE_VIDEO)
			player.setScreenOnWhilePlaying(true);
		player.setAudioStreamType(cmd.stream);
		try {
			// Replaces any earlier player before the new one is prepared.
			if (mPlayer != null)
				mPlayer.release();
			mPlayer = player;
			mState = PLAY;
			player.setDataSource(cmd.path);
			player.prepare();
			player.start();
			acquireWakeLock();
		} catch (Exception e) {
			Log.e(TAG, "startVideo [" + cmd.path + "] error:" + e.toString());
			// A failed source or prepare takes the same path as a MediaPlayer error and ends as an
			// ERROR message.
			player.getMediaPlayerListener().onError(player, -1, -1);
		}
	}

	class MyMediaPlayer extends MediaPlayer {
		private MediaPlayerListener mediaPlayerListener;

		public MediaPlayerListener getMediaPlayerListener() {
			return mediaPlayerListener;
		}

		public void setMediaPlayerListener(
				MediaPlayerListener mediaPlayerListener) {
			this.mediaPlayerListener = mediaPlayerListener;
		}
	}

	/**
	 * 视频预加载监听负责五个事件的监听， 分别为OnPreparedListener、 OnErrorListener、
	 * OnCompletionListener、 OnBufferingUpdateListener、OnSeekCompleteListener
	 * 
	 */
	class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnSeekCompleteListener {

		private boolean stoped = false;

		/**
		 * 视频预加载完成事件监听
		 */
		@Override
		public void onPrepared(android.media.MediaPlayer player) {
			// The player was stopped by a STOP command, so preparation is cancelled instead of
			// reported.
			if (stoped)
				player.stop();
			else {
				Log.i(mTag, "onPrepared");
				try {
					videoHeight = player.getVideoHeight();
					videoWidth = player.getVideoWidth();
					videoLength = player.getDuration();
					Log.i(mTag, "onPrepared videoLength = " + videoLength
							+ " videoHeight = " + videoHeight
							+ " videoWidth = " + videoWidth);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(PlayerHandler.ERROR);
					return;
				}

				// A duration of 0 is reported as ERROR, and no progress timer is started.
				if (videoLength == 0)
					mHandler.sendEmptyMessage(PlayerHandler.ERROR);
				else {
					mHandler.sendEmptyMessage(PlayerHandler.PREPARED);
					setProgressTimer(0);
				}
			}
		}

		/**
		 * 错误事件处理
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(mTag, "onError what=" + what + " , extra=" + extra);
			mHandler.sendEmptyMessage(PlayerHandler.ERROR);
			// Returning true marks the error handled, so MediaPlayer does not follow it with
			// onCompletion.
			return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i(mTag, "onInfo what=" + what + ", extra=" + extra);
			return true;
		}

		/**
		 * 网络流媒体缓冲监听
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mHandler.obtainMessage(PlayerHandler.BUFFER_UPDATE, percent, 0)
					.sendToTarget();
		}

		/**
		 * 视频播放完毕
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(mTag, "onCompletion");
			mHandler.sendEmptyMessage(PlayerHandler.COMPLETION);
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			L.i(mTag, "onSeekComplete--------------");
			// Restarts progress reporting after a 1000 ms delay.
			setSeeking(false);
		}

		public boolean isStoped() {
			return stoped;
		}

		public void setStoped(boolean stoped) {
			this.stoped = stoped;
		}
	}

	public int getVideoLength() {
		return videoLength;
	}

	public boolean isPlaying() {
		// Reflects the requested state, which is set when the command is queued, even if the
		// command was dropped as a duplicate.
		return mState == PLAY;
	}

	public boolean isPaused() {
		return mState == PAUSE;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	class PlayerHandler extends Handler {
		/**
		 * Message codes posted by the listener, the progress runnable and the error paths.
		 */
		public static final int ERROR = 1, COMPLETION = 2, BUFFER_UPDATE = 3,
				PROGRESS = 4, PREPARED = 5;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				if (playerListener != null) {
					int progress = msg.arg1;
					playerListener.onPlayProgress(progress);
					// After delivering one position, queued PROGRESS messages are dropped so the
					// listener does not receive stale values.
					removeMessages(PROGRESS);
				}
				break;
			case PREPARED:
				if (playerListener != null) {
					playerListener.onPrepared();
				}
				break;
			case ERROR:
				if (playerListener != null)
					playerListener.onError();
				break;
			case COMPLETION:
				if (playerListener != null)
					playerListener.onCompletion();
				break;
			case BUFFER_UPDATE:
				if (playerListener != null) {
					int percent = msg.arg1;
					playerListener.onBufferingUpdate(percent);
				}
				break;
			}
		}
	}

	public interface PlayerListener {
		void onPrepared();

		void onError();

		void onCompletion();

		void onBufferingUpdate(int percent);

		void onPlayProgress(int progress);
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isSeeking() {
		return seeking;
	}

	public void setSeeking(boolean seeking) {
		L.i(mTag, "setSeeking---------" + seeking);
		this.seeking = seeking;
		// Entering a seek silences progress reports; leaving it, whether here or through
		// onSeekComplete, resumes them after a 1000 ms delay.
		if (seeking)
			releaseProgressTimer();
		else
			setProgressTimer(1000);
	}
}
