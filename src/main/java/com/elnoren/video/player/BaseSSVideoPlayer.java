/*
 * Hosts a video player Activity that plays either one file or a numbered list of online episodes
 * through an SSMediaPlayer drawn on a SurfaceView, and saves play progress to SQLite DAOs. Loader
 * results reach onPlayListOk and are posted to VideoHandler. PLAY_LIST_OK fills videoList and
 * calls playOnlineVideo, which picks the episode and posts READY_TO_PLAY. Playback starts only
 * once surfaceReady and videoReady are both true, so whichever of surface creation or episode
 * choice comes second triggers it. Player callbacks drive the seek bar, the wait indicator,
 * periodic saves and moving on to the next episode. A slide-in side menu offers summary, catalog
 * and batch download, backed by FileDownloadService, which is bound in onStart and unbound in
 * onStop.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.database.SqliteVideoSeriesDao;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;
import com.elnoren.video.download.FileService;
import com.gartetor.util.L;
import com.elnoren.video.util.VideoModuleConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放基类
 */
public class BaseSSVideoPlayer extends Activity implements SSMediaPlayer.SSMediaPlayerListener, SurfaceHolder.Callback,
		PlayListLoader.LoadPlayListListener {

	/**
	 * Used in two ways in onPlayProgress: as a limit on SystemClock.currentThreadTimeMillis
	 * deltas, and as the step in media position (ms) that counts as real progress.
	 */
	private static final int TIME_TO_CHANGE_PBWAIT_STATE = 1000;
	/**
	 * Delay in ms before a posted HIDE_CTRL_BAR message hides the control bars.
	 */
	private static final int TIME_TO_HIDE = 5000;
	/**
	 * Media position must advance by more than this many ms between two progress saves made from
	 * onPlayProgress.
	 */
	private static final int TIME_TO_UPDATE_DB = 10000;
	/** 本地视频 **/
	public static final int TYPE_LOCAL = 0;
	/** 在线视频 **/
	public static final int TYPE_ONLINE = 1;
	/** 系统外的视频 **/
	public static final int TYPE_EXTERNAL = 2;

	public static String RESOURCE_VIDEO_PLAY_URL = "http://video.example/api/ird/showVideo.jspx?videoDxid=%s&type=android";
	
	/**
	 * The log tag is taken from SsvideoPlayerActivity, so log lines from this base class carry
	 * that class name.
	 */
	private final String TAG = SsvideoPlayerActivity.class.getSimpleName();

	private Context context;
	protected TextView tvVideoName;
	protected Button btnDownload;
	private Button btnDetailInfo;
	private ImageButton ibtnPlayPause;
	private ImageButton ibtnVolumeSwitch;
	private SurfaceView svVideoWindow;
	private SurfaceHolder mHolder;
	protected View pbWait;
	private TextView tvTotalTime;
	private TextView tvCurrentTime;
	private SeekBar sbPlayProcess;
	private SeekBar sbVolumeProcess;
	private ImageView ivWait;
	/**
	 * Flipped by the volume switch button; false means the music stream was set to 0.
	 */
	private boolean volumeOn = true;
	/**
	 * True while the user drags either seek bar; onPlayProgress then neither moves the play bar
	 * nor saves to the database.
	 */
	protected boolean changeing = false;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; READY_TO_PLAY does nothing while it
	 * is false.
	 */
	private boolean surfaceReady = false;
	/**
	 * Set by the play* methods once mCurPlayBean is chosen; the second gate checked by
	 * READY_TO_PLAY.
	 */
	protected boolean videoReady = false;
	private AudioManager mAudioManager;
	private int maxVolume;
	private int curVolume;
	/**
	 * Volume as a percentage of maxVolume, copied from the volume bar; unmuting and releasing the
	 * bar turn it back into a stream index.
	 */
	private int curVolumeProcess = 50;
	/**
	 * Start position in ms for the next prepared video; onPrepared seeks to it, resetViews zeroes
	 * it, and playOnlineVideo loads it from the stored record.
	 */
	protected int curVideoProcess = 0;

	/****************** 视频信息相关 ***********************/
	private String videoCurTime;
	/**
	 * Total duration as "mm:ss", set in onPrepared and reset to "00:00" by resetViews.
	 */
	private String videoTotalTime;
	/** 当前播放的视频bean **/
	protected SSVideoPlayListBean mCurPlayBean = null;
	/** 是否可以点击之后未完成的视频列表 **/
	protected boolean canTraceAfter = true;
	/** 手动暂停 **/
	private boolean manualPaused = false;
	/** 视频是否播放准备完成 **/
	protected boolean isPrepared = false;
	/** 视频是否存在 **/
	private boolean isExists = false;
	/** 播放停止 **/
	private boolean stoped = false;
	/** 上次播放集数 **/
	private int lastEpisode;
	/** 当前播放集数 **/
	private int curEpisode;
	/** 已播放到的最大进度 **/
	public int lastSavedProgressMax;
	public String productName;

	/**
	 * Replaced by CHANGE_SERIES_INFO messages; while null, progress saving and play records are
	 * skipped.
	 */
	protected VideoSeriesInfo seriesInfo = null;
	protected Intent mIntent = null;
	/**
	 * Read by playLocalVideo for the "playListBean" entry; never assigned in this class.
	 */
	protected Bundle mBundle = null;
	/**
	 * One list backs both the episode grid and the download grid; episode n sits at index n-1, in
	 * the order getEpisodesInfo appended it.
	 */
	private List<SSVideoPlayListBean> videoList;
	private VideoPlayerAdapter listAdapter;
	private VideoPlayerDownloadAdapter downloadAdapter;
	private SqliteDownloadDataDao downloadDataDao;
	private SqlitePlayListDao playListDao;
	private SqliteLocalVideoDao localVideoDao;
	private SqliteVideoRecordDao videoRecordDao;
	private SqliteVideoSeriesDao videoSeriesDao;
	protected SSMediaPlayer videoPlayer;
	/** 存储上次保存播放进度时间 **/
	private long lastSavedTime;
	/** 用于控制pbWait状态 **/
	private int lastSavedProgress4PbWait;
	/** 用于控制存储数据库状态 **/
	private int lastSavedProgress4DbUpdate;
	/** videoType = 1 为在线视频，0为本地视频，2为系统外视频 **/
	protected int videoType = 0;
	/**
	 * Created in onCreate, bound in onStart and unbound in onStop.
	 */
	private DownloadServiceConnection downloadServiceConnection;
	/**
	 * Built in onCreate on the main thread, so its messages run on the main looper even when
	 * posted from another thread.
	 */
	protected VideoHandler videoHandler;

	/***********************************************************************************/
	private RelativeLayout relativeLayoutToolBar;
	private View vPlayCtrlBar;
	private RelativeLayout screenPause;
	private ImageButton ibtnScreenPlay;
	private ImageButton ibtnList;
	private RelativeLayout listInforView;
	private GridView gvConten;
	/**
	 * Screen size in pixels, refreshed by each setPlayWindow call.
	 */
	private int windowWidth;
	private int windowHeight;

	/***********************************************************************************/
	protected View vMenuHandle;
	protected View vMenuContent;
	protected ImageButton ibtnMenuSummary;
	protected ImageButton ibtnMenuCatalog;
	protected ImageButton ibtnMenuDownload;
	protected View vMenuSummary;
	protected View vMenuCatalog;
	protected View vMenuDownload;
	protected TextView tvSummary;
	private GridView gvDownloadContent;
	private Button btnDownloadVideos;
	private Button btnBack;
	/**
	 * Logical open state of the side menu; it is flipped before the slide animation starts.
	 */
	private boolean isMenuContentShowing;
	/** 模块id **/
	protected int moduleId = 0;
	/** 是否可以下载 **/
	protected boolean canDownload = false;

	/**
	 * Handles taps in the episode grid; position is zero-based while curEpisode is one-based.
	 */
	VideoPlayerAdapter.BtnClickListener btnClickListener = new VideoPlayerAdapter.BtnClickListener() {
		@Override
		public boolean btnClick(int position) {
			// The current episode is ignored, and episodes past lastEpisode are allowed only when
			// canTraceAfter is true. Example with curEpisode 3, lastEpisode 4 and canTraceAfter
			// false: position 4 (episode 5) is refused, position 1 (episode 2) is played.
			if (position + 1 != curEpisode && (position + 1 <= lastEpisode || canTraceAfter)) {
				curEpisode = position + 1;
				mCurPlayBean = videoList.get(curEpisode - 1);
				String videoPath = getVideoPath(mCurPlayBean);
				// Reads seriesInfo directly, so a tap assumes series info has already arrived.
				mCurPlayBean.setStrAbstract(seriesInfo.abstracts);
				// The UI and player are reset before the new path starts, which also zeroes
				// curVideoProcess so the new episode plays from the start.
				resetViews();
				videoPlayer.reset();
				playVideo(videoPath);
				Log.i(TAG, "episode button clicked " + (curEpisode - 1));
				// Returns whether a switch happened.
				return true;
			}
			return false;
		}
	};

	/**
	 * Order matters: views are found before listeners attach, and the player exists before
	 * setVideoHolder hands it the surface holder.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssvideo_player);

		context = this;
		videoHandler = new VideoHandler();

		mIntent = getIntent();
		// Both extras fall back to defaults: episodes may be skipped ahead, and module 0 is used.
		canTraceAfter = mIntent.getBooleanExtra("canTraceAfter", true);
		moduleId = mIntent.getIntExtra("moduleId", 0);

		injectViews();
		setListeners();

		videoPlayer = new SSMediaPlayer(context);
		videoPlayer.setPlayerListener(this);
		setVideoHolder();

		ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
		resetViews();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Shows the current stream volume as a percentage, e.g. index 9 of 15 gives 9*100/15 = 60.
		sbVolumeProcess.setProgress((curVolume * 100 / maxVolume));

		playListDao = SqlitePlayListDao.getInstance(context);
		localVideoDao = SqliteLocalVideoDao.getInstance(context);
		videoRecordDao = SqliteVideoRecordDao.getInstance(context);
		downloadDataDao = SqliteDownloadDataDao.getInstance(context);
		videoSeriesDao = SqliteVideoSeriesDao.getInstance(context);
		videoList = new ArrayList<SSVideoPlayListBean>();
		// Type 2 is passed to the adapter as is; episode taps come back through btnClickListener.
		listAdapter = new VideoPlayerAdapter(context, videoList);
		listAdapter.setType(2);
		listAdapter.setBtnClickListener(btnClickListener);
		gvConten.setAdapter(listAdapter);

		// Shares videoList with listAdapter, so an episode appended once appears in both grids
		// after notifyDataSetChanged.
		downloadAdapter = new VideoPlayerDownloadAdapter(context, videoList);
		downloadAdapter.setLocalVideoDao(localVideoDao);
		downloadAdapter.setDownloadDataDao(downloadDataDao);
		gvDownloadContent.setAdapter(downloadAdapter);
		// Download grid taps are handled by OnDownloadItemClickListener, which does nothing until
		// the service binder arrives.
		gvDownloadContent.setOnItemClickListener(new OnDownloadItemClickListener());

		// Only created here; binding waits for onStart.
		downloadServiceConnection = new DownloadServiceConnection();
	}

	/**
	 * Forwards loader results to VideoHandler instead of touching views directly; totalPages and
	 * nowPage are ignored.
	 */
	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
		if (seriesInfo != null) {
			// Posted before the list, so on the same queue CHANGE_SERIES_INFO is handled first,
			// and PLAY_LIST_OK's title fallback and playOnlineVideo's record lookup see the new
			// seriesInfo.
			videoHandler.obtainMessage(VideoHandler.CHANGE_SERIES_INFO, seriesInfo).sendToTarget();
		}

		// A null or empty list posts nothing, so online playback is not started.
		if ((playList != null) && (playList.size() > 0)) {
			videoHandler.obtainMessage(VideoHandler.PLAY_LIST_OK, playList).sendToTarget();
		}
	}

	/**
	 * Sends an Intent that carries only the action.
	 */
	protected void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * Announces the playing video with its id, name and module; series name and id are added only
	 * when seriesinfo is non-null, and videoInfo must not be null.
	 */
	private void sendBrodcast(int module, VideoSeriesInfo seriesinfo, SSVideoPlayListBean videoInfo, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("videoId", videoInfo.getStrVideoId());
		intent.putExtra("videoName", videoInfo.getStrVideoFileName());
		if (seriesinfo != null) {
			intent.putExtra("seriesName", seriesinfo.getTitle());
			intent.putExtra("seriesId", seriesinfo.getSerid());
		}
		intent.putExtra("module", module);
		sendBroadcast(intent);
	}

	/**
	 * 设置监听器
	 */
	protected void setListeners() {
		ImageButtonOnClickListener ibtnListener = new ImageButtonOnClickListener();
		btnDetailInfo.setOnClickListener(ibtnListener);
		btnDownload.setOnClickListener(ibtnListener);
		ibtnPlayPause.setOnClickListener(ibtnListener);
		ibtnVolumeSwitch.setOnClickListener(ibtnListener);
		sbPlayProcess.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		sbVolumeProcess.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		ibtnList.setOnClickListener(ibtnListener);
		ibtnScreenPlay.setOnClickListener(ibtnListener);
		relativeLayoutToolBar.setOnClickListener(ibtnListener);
		ibtnMenuSummary.setOnClickListener(ibtnListener);
		ibtnMenuCatalog.setOnClickListener(ibtnListener);
		ibtnMenuDownload.setOnClickListener(ibtnListener);
		btnDownloadVideos.setOnClickListener(ibtnListener);
		btnBack.setOnClickListener(ibtnListener);
	}

	/**
	 * 注入界面组件
	 */
	private void injectViews() {
		tvVideoName = (TextView) findViewById(R.id.video_tv_video_name);
		btnDownload = (Button) findViewById(R.id.video_ib_download);
		btnDetailInfo = (Button) findViewById(R.id.video_ib_video_detail_info);
		ibtnPlayPause = (ImageButton) findViewById(R.id.video_ib_play_pause);
		ibtnVolumeSwitch = (ImageButton) findViewById(R.id.video_ib_volume_switch);
		svVideoWindow = (SurfaceView) findViewById(R.id.video_sv_show_video);
		pbWait = findViewById(R.id.video_pb_wait);
		tvTotalTime = (TextView) findViewById(R.id.video_tv_total_time);
		tvCurrentTime = (TextView) findViewById(R.id.video_tv_current_time);
		sbPlayProcess = (SeekBar) findViewById(R.id.video_sb_process_play);
		sbVolumeProcess = (SeekBar) findViewById(R.id.video_sb_volume);
		ivWait = (ImageView) findViewById(R.id.video_iv_wait);

		relativeLayoutToolBar = (RelativeLayout) findViewById(R.id.video_relativeLayout_toolbar);
		vPlayCtrlBar = findViewById(R.id.view_video_ctrl);
		ibtnList = (ImageButton) findViewById(R.id.video_list_btn);
		// The episode list button stays disabled until PLAY_LIST_OK enables it.
		ibtnList.setEnabled(false);
		screenPause = (RelativeLayout) findViewById(R.id.video_screen_paly);
		ibtnScreenPlay = (ImageButton) findViewById(R.id.iv_screen_paly);

		listInforView = (RelativeLayout) findViewById(R.id.video_list_view);
		gvConten = (GridView) findViewById(R.id.gvConten);

		vMenuHandle = findViewById(R.id.llHandle);
		vMenuContent = findViewById(R.id.flMenuContent);
		ibtnMenuSummary = (ImageButton) findViewById(R.id.ibtnMenuSummary);
		ibtnMenuCatalog = (ImageButton) findViewById(R.id.ibtnMenuCatalog);
		ibtnMenuDownload = (ImageButton) findViewById(R.id.ibtnMenuDownload);
		vMenuSummary = findViewById(R.id.llSummary);
		vMenuCatalog = findViewById(R.id.llCatalog);
		vMenuDownload = findViewById(R.id.llDownload);
		tvSummary = (TextView) findViewById(R.id.tvSummary);
		gvDownloadContent = (GridView) findViewById(R.id.gvDownloadContent);
		btnDownloadVideos = (Button) findViewById(R.id.btnDownloadVideos);
		btnBack = (Button) findViewById(R.id.btnBack);

		// Makes the hardware volume keys act on the music stream that the player and volume bar
		// use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 设置播放区域
	 */
	private void setVideoHolder() {
		mHolder = svVideoWindow.getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.RGBA_8888);
		videoPlayer.setSurfaceHolder(mHolder);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mAudioManager != null) {
				maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				curVolume--;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
				// Percentage of the new index, e.g. up from 10 of 15 gives 11*100/15 = 73.
				sbVolumeProcess.setProgress((curVolume * 100 / maxVolume));
				if (curVolume == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mAudioManager != null) {
				maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				curVolume++;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
				sbVolumeProcess.setProgress((curVolume * 100 / maxVolume));
				if (curVolume == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True while a menu slide animation runs; touches and menu tab taps are ignored meanwhile.
	 */
	private boolean isAnimationing;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isAnimationing) {
			return result;
		}
		if (isMenuContentShowing) {
			isMenuContentShowing = false;
			showMenuContent(false);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (videoPlayer.getMediaType() == 2) {
					// Cancels a pending hide so an older timer cannot undo this toggle.
					videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
				}
				if (relativeLayoutToolBar.getVisibility() == View.GONE) {
					showCtrlView(View.VISIBLE);
				} else {
					showCtrlView(View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
				if ((videoPlayer.getMediaType() == 2) && videoPlayer.isPlaying()) {
					// Auto-hide is scheduled only for media type 2 while the video is playing.
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}
				break;
			default:
				break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	private Animation animationInTop = null;
	private Animation animationInBottom = null;
	private Animation animationOutTop = null;
	private Animation animationOutButtom = null;
	private Animation animationInRight = null;
	private Animation animationOutRight = null;

	/**
	 * 显示/隐藏界面控件
	 * 
	 * @param visibility
	 */
	protected void showCtrlView(int visibility) {
		// Animations are loaded once on first use and reused on later calls.
		if (animationInTop == null) {
			animationInTop = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_top);
		}
		if (animationInBottom == null) {
			animationInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_bottom);
		}
		if (animationOutTop == null) {
			animationOutTop = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_top);
		}
		if (animationOutButtom == null) {
			animationOutButtom = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_bottom);
		}
		if (animationInRight == null) {
			animationInRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_right);
		}
		if (animationOutRight == null) {
			animationOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_right);
		}

		if (visibility == View.VISIBLE) {
			// Views are made visible before the in animations start so they are drawn while
			// sliding in.
			vPlayCtrlBar.setVisibility(visibility);
			relativeLayoutToolBar.setVisibility(visibility);
			vMenuHandle.setVisibility(visibility);
			vPlayCtrlBar.startAnimation(animationInBottom);
			relativeLayoutToolBar.startAnimation(animationInTop);
			vMenuHandle.startAnimation(animationInRight);
		} else {
			// Out animations start before the views are hidden; a parent still draws a child that
			// has a running animation, so the slide-out stays visible.
			relativeLayoutToolBar.startAnimation(animationOutTop);
			vPlayCtrlBar.startAnimation(animationOutButtom);
			vMenuHandle.startAnimation(animationOutRight);
			vPlayCtrlBar.setVisibility(visibility);
			relativeLayoutToolBar.setVisibility(visibility);
			vMenuHandle.setVisibility(visibility);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPlayWindow();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPlayWindow();
		}
	}

	/**
	 * 获取使用视频播放路径
	 */
	private String getVideoPath(SSVideoPlayListBean videoBean) {
		return (mCurPlayBean.getnVideoType().intValue() == TYPE_ONLINE) ? mCurPlayBean.getStrVideoRemoteUrl() : mCurPlayBean
				.getStrVideoLocalPath();
	}

	/**
	 * 播放系统外视频
	 */
	protected void playExternalVideo() {
		mCurPlayBean = new SSVideoPlayListBean();
		mCurPlayBean.setnVideoType(TYPE_EXTERNAL);
		String videoPath = mIntent.getData().getPath().replaceAll("file://", "");
		// The id is the path's String hash, so the same path always yields the same id.
		mCurPlayBean.setStrVideoId("" + videoPath.hashCode());
		mCurPlayBean.setStrVideoLocalPath(videoPath);
		videoList.add(mCurPlayBean);

		File videoF = new File(videoPath);
		if (videoF.exists()) {
			isExists = true;
			String videoName = videoF.getName();
			// The display name drops only the last extension, e.g. "a.b.mp4" becomes "a.b"; a name
			// without a dot stays whole.
			int dotIndex = videoName.lastIndexOf('.');
			if (dotIndex != -1) {
				videoName = videoName.substring(0, dotIndex);
			}
			mCurPlayBean.setStrVideoFileName(videoName);
		} else {
			Log.d("testVideo", "playExternalVideo-Path:" + videoPath);
		}
		videoReady = true;
		videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
	}

	/**
	 * 播放本地视频
	 */
	protected void playLocalVideo() {
		mCurPlayBean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
		mCurPlayBean.setnVideoType(TYPE_LOCAL);
		mCurPlayBean.setModuleId(moduleId);
		videoList.add(mCurPlayBean);
		videoReady = true;
		videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
	}

	/**
	 * 播放在线视频
	 */
	protected void playOnlineVideo() {
		/** 默认第一集 **/
		curEpisode = 1;
		// Example: position extra 2 selects episode 3.
		if (getIntent().getIntExtra("position", -1) > -1) {
			curEpisode = getIntent().getIntExtra("position", -1) + 1;
		} else {
			// This lookup reads seriesInfo, so series info must have arrived before the list.
			SSVideoPlayListBean currentBean = getLastPlayedVideo();
			if (currentBean != null) {
				curEpisode = currentBean.getnCurrentPlay();
				if (curEpisode < 1) {
					curEpisode = 1;
				}
				lastEpisode = currentBean.getLastPlay();
			} else if (!videoList.isEmpty()) {
				videoList.get(0).setModuleId(moduleId);
				playListDao.insert(videoList.get(0));
			}
		}
		/** 防止last=0情况 **/
		if (curEpisode > lastEpisode) {
			lastEpisode = curEpisode;
		}
		// When the chosen episode is beyond the loaded list, a toast is shown, the Activity
		// finishes and PLAY_ACTION is broadcast.
		if (videoList.size() < curEpisode) {
			Toast.makeText(this, "当前资源不可用", Toast.LENGTH_SHORT).show();
			finish();
			sendBroadcast(AudioActionModule.PLAY_ACTION);
		} else {
			listAdapter.setCurrentPlay(curEpisode - 1);
			listAdapter.notifyDataSetChanged();

			mCurPlayBean = videoList.get(curEpisode - 1);
			videoReady = true;
			// Resume position comes from the stored record; a first-time series starts at 0.
			curVideoProcess = insert2PlayListDao();
			videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
		}
	}

	/**
	 * 查找最后一个播放的视频
	 */
	private SSVideoPlayListBean getLastPlayedVideo() {
		SSVideoPlayListBean playListBean = null;
		if (playListDao != null) {
			try {
				playListBean = playListDao.fetchBySeriesId(seriesInfo.getSerid());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return playListBean;
	}

	/**
	 * 获取视频详情
	 */
	private void getEpisodesInfo(SSVideoPlayListBean playListBean) {
		if (seriesInfo != null) {
			playListBean.setStrAbstract(seriesInfo.getAbstracts());
			playListBean.setStrScore(seriesInfo.getScore());
			playListBean.setStrScoreCount(seriesInfo.getScoreCount());
			playListBean.setStrCateName(seriesInfo.getSubject());
		}
		String coverUrl = playListBean.getStrRemoteCoverUrl();
		if (coverUrl != null) {
			int index = coverUrl.lastIndexOf('.');
			if (index != -1) {
				// The cover file name is the video name plus the URL's extension, e.g. "Lesson1"
				// and ".../c.jpg" give "Lesson1.jpg".
				playListBean.setStrCoverName(playListBean.getStrVideoFileName() + coverUrl.substring(index));
			}
		}
		videoList.add(playListBean);
	}

	/**
	 * 重置界面显示
	 */
	protected void resetViews() {
		curVideoProcess = 0;
		videoTotalTime = "00:00";
		tvCurrentTime.setText("00:00");
		tvTotalTime.setText("00:00");
		sbPlayProcess.setProgress(0);
		sbPlayProcess.setEnabled(false);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
		ibtnPlayPause.setEnabled(false);
		showWaitViews(true);
	}

	/**
	 * 播放视频
	 * 
	 * @param videoPath
	 */
	private void playVideo(String videoPath) {
		Log.i(TAG, "videoPath = " + videoPath);
		if (videoPath == null) {
			setPlayCompeted();
		} else {
			tvVideoName.setText(mCurPlayBean.getStrVideoFileName());
			videoPlayer.start(videoPath);
		}
	}

	/**
	 * 插入到数据库
	 */
	private int insert2PlayListDao() {
		int i = 0;
		if (mCurPlayBean != null) {
			if (playListDao != null) {
				SSVideoPlayListBean playListBean = null;
				try {
					playListBean = playListDao.fetchBySeriesId(mCurPlayBean.getStrSeriesId());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (playListBean != null) {
					i = playListBean.getnCurrentPlayTime();
				} else {
					playListDao.insert(mCurPlayBean);
				}
			}
		}
		return i;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		L.i("surfaceCreated");
		setVideoHolder();
		surfaceReady = true;

		if (videoPlayer != null && videoPlayer.isPaused()) {
			if (!manualPaused) {
				videoPlayer.play();
			}
		} else {
			videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
			videoPlayer.setSurfaceHolder(null);
			manualPaused = false;
		}
	}

	/**
	 * 停止播放并设置播放状态
	 */
	protected void stopPlayer() {
		videoPlayer.stop();
		if (videoPlayer != null) {
			videoPlayer.setPlayerListener(null);
		}
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		stoped = true;
		sendBroadcast(AudioActionModule.PLAY_ACTION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePlayProgress2DB();
	}

	/**
	 * 保存播放进度到数据库
	 */
	public void savePlayProgress2DB() {
		if (seriesInfo != null && playListDao != null) {
			int localCount = 0;
			try {
				SSVideoPlayListBean playListBean = playListDao.fetchBySeriesId(seriesInfo.getSerid());
				if (playListBean != null) {
					localCount = playListBean.getTotalCount();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (sbPlayProcess.getProgress() > 0) {
				int i = (videoList.size() > localCount) ? videoList.size() : localCount;
				if (mCurPlayBean != null) {
					// Writes episode, position (ms), last wait-state position, total, module and
					// name, then lastEpisode, then a play record.
					playListDao.updataCurrentPlay(seriesInfo.getSerid(), curEpisode, sbPlayProcess.getProgress(), lastSavedProgress4PbWait, i,
							moduleId, mCurPlayBean.getStrVideoFileName());
					playListDao.updataLastPlay(seriesInfo.getSerid(), lastEpisode, moduleId);
					savePlayRecordInfo();
				}
			}
			L.i(TAG, "curVideoProcess >>>>>>> " + curVideoProcess);
		}
	}

	/**
	 * 保存播放记录
	 */
	private void savePlayRecordInfo() {
		if (seriesInfo != null) {
			/** 保存播放记录 **/
			VideoPlayRecordInfo playRecordInfo = new VideoPlayRecordInfo();
			playRecordInfo.setSeriesId(seriesInfo.getSerid());
			playRecordInfo.setVideoEpisode(curEpisode - 1);
			playRecordInfo.setTotlaLength(videoPlayer.getVideoLength());
			playRecordInfo.setPlayLength(sbPlayProcess.getProgress());
			boolean insertSuccess = videoRecordDao.insertOrupdateRecordInfo(playRecordInfo);
			L.i(TAG, "savePlayProgress " + insertSuccess);
		}
	}

	/**
	 * 将时间转换成字符串
	 * 
	 * @param intLen
	 */
	private String int2TimeStr(int intLen) {
		int minutes = intLen / 60000;
		int seconds = (intLen % 60000) / 1000;

		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * 设置播放区域
	 */
	private void setPlayWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;

		// The cast requires the SurfaceView's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) svVideoWindow.getLayoutParams();
		linearParams.width = windowWidth;
		int mVideoWidth = videoPlayer.getVideoWidth();
		linearParams.height = (int) (((double) windowWidth / mVideoWidth) * videoPlayer.getVideoHeight());

		if (linearParams.height > windowHeight) {
			linearParams.height = windowHeight;
			linearParams.width = (int) (((double) windowHeight / videoPlayer.getVideoHeight()) * mVideoWidth);
		}

		svVideoWindow.setLayoutParams(linearParams);
		mHolder.setFixedSize(linearParams.width, linearParams.height);
	}

	/**
	 * 设置播放完成(或出错处理，重新播放)
	 */
	protected void setPlayCompeted() {
		videoPlayer.reset();
		resetViews();
		// isPrepared is never reset to false in this class, so after the first successful prepare
		// this branch is always taken.
		if ((isPrepared || stoped)) {
			// videoType is never assigned in this class, so it keeps TYPE_LOCAL unless set
			// elsewhere.
			if (curEpisode + 1 <= videoList.size() && videoType == TYPE_ONLINE) {
				curEpisode++;
				if (curEpisode > lastEpisode) {
					lastEpisode = curEpisode;
				}
				listAdapter.setCurrentPlay(curEpisode - 1);
				listAdapter.notifyDataSetChanged();

				mCurPlayBean = videoList.get(curEpisode - 1);
				String videoPath = getVideoPath(mCurPlayBean);
				playVideo(videoPath);
			}
		} else {
			if (videoType == TYPE_ONLINE) {
				String videoPath = mCurPlayBean.getStrVideoRemoteUrl();
				if (StringUtil.isEmpty(videoPath)) {
					Toast.makeText(context, "该视频无法播放", Toast.LENGTH_SHORT).show();
				} else {
					playVideo(videoPath);
				}
			} else {
				if (!isExists) {
					Toast.makeText(context, "该视频不存在", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "该视频无法播放", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 显示Loading界面
	 * 
	 * @param show
	 */
	private void showWaitViews(boolean show) {
		if (show) {
			if (!VideoModuleConfig.isVisibleAudioBg) {
				ivWait.setImageResource(R.drawable.video_view_loading);
			} else {
				ivWait.setImageResource(R.drawable.audio_view_loading);
				pbWait.setVisibility(View.VISIBLE);
			}
			ivWait.setBackgroundColor(Color.BLACK);
			ivWait.setVisibility(View.VISIBLE);
		} else {
			if (screenPause.getVisibility() == View.VISIBLE) {
				screenPause.setVisibility(View.GONE);
			}
			ivWait.setImageDrawable(null);
			ivWait.setVisibility(View.GONE);
			pbWait.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击暂停视频（手动点击视频暂停）
	 */
	protected void clickVideoPause() {
		screenPause.setVisibility(View.VISIBLE);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
		}
		manualPaused = true;
		if (videoPlayer.getMediaType() == 2) {
			videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
		}
	}

	/**
	 * 点击开始视频（手动点击视频开始）
	 */
	protected void clickVideoPlay() {
		screenPause.setVisibility(View.GONE);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
		if (videoPlayer.isPaused()) {
			videoPlayer.play();
		}
		manualPaused = false;
		if (videoPlayer.getMediaType() == 2) {
			if (vMenuContent.getVisibility() == View.GONE) {
				videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
			}
		}
	}

	/**
	 * 播放屏幕按钮点击
	 */
	protected void clickScreenVideoPlay() {
		screenPause.setVisibility(View.GONE);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
		if (videoPlayer.isPaused()) {
			videoPlayer.play();
		}
		manualPaused = false;
		if (videoPlayer.getMediaType() == 2) {
			videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
		}
	}

	/**
	 * 菜单“简介”选中
	 */
	private void menuSummarySelected() {
		ibtnMenuSummary.setSelected(true);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(false);

		vMenuSummary.setVisibility(View.VISIBLE);
		vMenuCatalog.setVisibility(View.GONE);
		vMenuDownload.setVisibility(View.GONE);

		tvSummary.setText(getSummaryContent());
	}

	/**
	 * 菜单“目录”选中
	 */
	private void menuCatalogSelected() {
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(true);

		vMenuSummary.setVisibility(View.GONE);
		vMenuCatalog.setVisibility(View.VISIBLE);
		vMenuDownload.setVisibility(View.GONE);
	}

	/**
	 * 菜单“下载”选中
	 */
	private void menuDownloadSelected() {
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(true);
		ibtnMenuCatalog.setSelected(false);

		vMenuSummary.setVisibility(View.GONE);
		vMenuCatalog.setVisibility(View.GONE);
		vMenuDownload.setVisibility(View.VISIBLE);
	}

	/**
	 * 菜单所有项去选中
	 */
	private void menuDisselectAll() {
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(false);
	}

	/**
	 * 播放进度条开始拖动
	 */
	protected void onPlayProgressDragStart(int progress) {

	}

	/**
	 * 播放进度条停止拖动
	 */
	protected void onPlayProgressDragStop(int progress) {

	}

	/**
	 * 设置界面上显示的当前时间和总时间
	 * 
	 * @param progress
	 */
	private void setPlayTimeText(int progress) {
		videoCurTime = int2TimeStr(progress);
		if ((videoCurTime != null) && (videoTotalTime != null)) {
			tvCurrentTime.setText(videoCurTime);
			tvTotalTime.setText(videoTotalTime);
		}
	}

	@Override
	public void onBackPressed() {
		stopPlayer();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*************************** 播放监听器 ***********************************/

	@Override
	public void onBufferingUpdate(int percent) {
		int max = sbPlayProcess.getMax();
		int cur = sbPlayProcess.getProgress();
		// max is 0 until onPrepared sets the duration, so updates before that are ignored.
		if (max != 0) {
			int updatePercent = percent - cur * 100 / max;
			if (percent < 100 && updatePercent == 0) {
				if (videoPlayer.isPlaying()) {
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
					videoPlayer.pause();
				}
				pbWait.setVisibility(View.VISIBLE);
			} else if (updatePercent > 1) {
				if (!videoPlayer.isPlaying() && !manualPaused) {
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
					videoPlayer.play();
				}
				pbWait.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCompletion() {
		Log.i(TAG, "onCompletion() >>>>>>> ");
		setPlayCompeted();
	}

	@Override
	public void onError() {
		if (!stoped) {
			String videoPath = getVideoPath(mCurPlayBean);
			videoPlayer.reset();
			showWaitViews(true);
			playVideo(videoPath);
		}
	}

	@Override
	public void onPrepared() {
		isPrepared = true;
		// These negative baselines let the first progress callback above 0 pass both thresholds in
		// onPlayProgress (e.g. 1 - 1000 > -1000), while a position of 0 passes neither.
		lastSavedProgress4PbWait = -1000;
		lastSavedProgress4DbUpdate = -10000;
		lastSavedTime = SystemClock.currentThreadTimeMillis();
		// Width or height 0 (e.g. audio only) skips resizing, since setPlayWindow divides by them.
		if (videoPlayer.getVideoWidth() != 0 && videoPlayer.getVideoHeight() != 0) {
			setPlayWindow();
		}
		int length = videoPlayer.getVideoLength();
		Log.i(TAG, "onPrepared() >>>>>>> length = " + length);
		sbPlayProcess.setMax(length);
		mCurPlayBean.setStrPlayTimes("" + length);
		String temp = int2TimeStr(length);
		if (temp != null) {
			videoTotalTime = temp;
			setPlayTimeText(curVideoProcess);
		}
		showWaitViews(false);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
		ibtnPlayPause.setEnabled(true);
		sbPlayProcess.setEnabled(true);
		sbPlayProcess.setProgress(curVideoProcess);
		videoPlayer.seekTo(curVideoProcess);
		if (videoPlayer.getMediaType() == 2) {
			if (vMenuContent.getVisibility() == View.GONE) {
				videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
			}
		}
		sendBrodcast(moduleId, seriesInfo, mCurPlayBean, VideoModuleConfig.ACTION_PLAY_VIDEO);
	}

	@Override
	public void onPlayProgress(int progress) {
		if (!changeing) {
			sbPlayProcess.setProgress(progress);
		}
		if (SystemClock.currentThreadTimeMillis() - lastSavedTime > TIME_TO_CHANGE_PBWAIT_STATE) {
			if (pbWait.getVisibility() != View.VISIBLE) {
				pbWait.setVisibility(View.VISIBLE);
			}
		}
		// A step counts when the position passes the last one by over 1000 ms, e.g. 5000 then 6200
		// counts; each step also raises lastSavedProgressMax, the furthest point reached.
		if (progress - TIME_TO_CHANGE_PBWAIT_STATE > lastSavedProgress4PbWait) {
			lastSavedTime = SystemClock.currentThreadTimeMillis();
			lastSavedProgress4PbWait = progress;
			if (lastSavedProgressMax < progress) {
				lastSavedProgressMax = progress;
			}
			if (pbWait.getVisibility() == View.VISIBLE) {
				pbWait.setVisibility(View.INVISIBLE);
			}
		}
		// The save baseline is not reset by seeking, so after dragging back from 50,000 to 2,000
		// the next save waits until the position passes 60,000.
		if (progress - TIME_TO_UPDATE_DB > lastSavedProgress4DbUpdate && !changeing) {
			savePlayProgress2DB();
			lastSavedProgress4DbUpdate = progress;
		}
	}

	@Override
	public void onPlayerPause(int currentPosition) {

	}

	/*************************************************************************************/

	/**
	 * 下载文件
	 * 
	 * @param m_path
	 */
	private void downloadFile(String m_path) {
		SSVideoLocalVideoBean existingBean = null;
		if (localVideoDao != null) {
			existingBean = localVideoDao.get(mCurPlayBean.getStrVideoId());
		}
		if (existingBean != null) {
			Toast.makeText(context, "该视频已经存在", Toast.LENGTH_LONG).show();
		} else {
			Intent serviceIntent = new Intent(context, FileService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("op", 0);
			SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean(mCurPlayBean);
			bundle.putSerializable("localVideoBean", localVideoBean);
			serviceIntent.putExtras(bundle);
			startService(serviceIntent);
			Toast.makeText(context, "视频已经开始下载", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles taps in the download grid; each tap is ignored until the service binder has arrived.
	 */
	class OnDownloadItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mBinder != null) {
				FileDownloadView downloadView = (FileDownloadView) view.getTag();
				// position indexes videoList, the same list the download adapter shows.
				SSVideoPlayListBean playListBean = videoList.get(position);
				SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean(playListBean);
				localVideoBean.setModuleId(moduleId);
				localVideoBean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + localVideoBean.getFileName() + ".mp4");
				
				// Status -1 toggles the item's selection for batch download, 1 and 3 pause, 2
				// restarts through the binder and saves status 1, and 0 is only logged as
				// complete.
				if(downloadView.getDownloadStatus()==-1){
					downloadAdapter.setPositionSeleted(position, !downloadAdapter.isPositionSeleted(position));
					resetBtnDownloadVideos();
				}else if(downloadView.getDownloadStatus()==1){
					pauseDownload(downloadView, localVideoBean);
				}else if(downloadView.getDownloadStatus()==2){
					mBinder.start(localVideoBean, downloadView);
					localVideoBean.setDownloadStatus(1);
					downloadView.setDownloadStatus(1);
					localVideoDao.updateByVideoId(downloadView.getVideoId(), localVideoBean);
				}else if(downloadView.getDownloadStatus()==0){
					L.e(TAG, "onItemClick DOWNLOAD_STATUS_COMPLETE");
				}else if(downloadView.getDownloadStatus()==3){
					pauseDownload(downloadView, localVideoBean);
				}
				downloadAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Pauses the download through the binder and saves status 2 on both the view and the
		 * database row.
		 */
		private void pauseDownload(FileDownloadView downloadView, SSVideoLocalVideoBean localVideoBean) {
			mBinder.pause(localVideoBean);
			localVideoBean.setDownloadStatus(2);
			downloadView.setDownloadStatus(2);
			localVideoDao.updateByVideoId(downloadView.getVideoId(), localVideoBean);
		}

	}

	/**
	 * Keeps the binder and hands it to the download adapter; a disconnect leaves mBinder
	 * unchanged.
	 */
	class DownloadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (FileDownloadService.FileDownloadBinder) service;
			downloadAdapter.setDownloadBinder(mBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	/**
	 * Joins labelled speaker, position and introduction lines with the abstract for the non-empty
	 * fields; returns "暂无简介" when all are empty.
	 */
	private String getSummaryContent() {
		String summaryContent = "";
		if (seriesInfo != null) {
			if (!TextUtils.isEmpty(seriesInfo.getKeySpeaker())) {
				summaryContent += "讲师：" + seriesInfo.getKeySpeaker() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getSpeakerPosition())) {
				summaryContent += "职位：" + seriesInfo.getSpeakerPosition() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getSpeakerIntroduction())) {
				summaryContent += "讲师简介：" + seriesInfo.getSpeakerIntroduction() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getAbstracts())) {
				summaryContent += "  " + seriesInfo.getAbstracts();
			}
		}
		if (summaryContent.trim().equals("")) {
			summaryContent = "暂无简介";
		}
		return summaryContent;
	}

	/**
	 * Slides the menu content and its handle 300dp over 500 ms together; opening cancels auto-hide
	 * and closing schedules it again.
	 */
	private void showMenuContent(boolean isShow) {
		int deltaX = DisplayUtil.dp2px(this, 300);
		int duration = 500;
		if (isShow) {
			videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
			
			menuContentMoveIn(deltaX, duration);
			menuHandleMoveLeft(deltaX, duration);
		} else {
			menuContentMoveOut(deltaX, duration);
			menuHandleMoveRight(deltaX, duration);
			videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
		}
	}

	/**
	 * 菜单内容移入
	 * 
	 * @param deltaX
	 * @param duration
	 */
	private void menuContentMoveIn(final int deltaX, int duration) {
		Animation inAnim = new TranslateAnimation(deltaX, 0, 0, 0);
		inAnim.setFillAfter(true);
		inAnim.setDuration(duration);
		inAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				vMenuContent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vMenuContent.clearAnimation();
				isAnimationing = false;
			}
		});
		// Set before starting so taps during the slide are ignored; cleared in onAnimationEnd.
		isAnimationing = true;
		vMenuContent.startAnimation(inAnim);
	}

	/**
	 * 菜单内容移出
	 * 
	 * @param deltaX
	 * @param duration
	 */
	private void menuContentMoveOut(final int deltaX, int duration) {
		Animation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
		outAnim.setFillAfter(true);
		outAnim.setDuration(duration);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vMenuContent.setVisibility(View.GONE);
				vMenuContent.clearAnimation();
				isAnimationing = false;
			}
		});
		isAnimationing = true;
		vMenuContent.startAnimation(outAnim);
	}

	/**
	 * Runs loader results, play requests and auto-hide on the main thread. SAVE_PLAY_PROGRESS has
	 * no case here and falls to default.
	 */
	protected class VideoHandler extends Handler {
		public static final int CHANGE_SERIES_INFO = 5;
		public static final int HIDE_CTRL_BAR = 2;
		public static final int PLAY_LIST_ITEM = 1;
		public static final int PLAY_LIST_OK = 0;
		public static final int READY_TO_PLAY = 3;
		public static final int SAVE_PLAY_PROGRESS = 4;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_LIST_OK:
				List<SSVideoPlayListBean> playList = (List<SSVideoPlayListBean>) msg.obj;
				if (playList != null) {
					for (SSVideoPlayListBean bean : playList) {
						if (!StringUtil.isEmpty(bean.getStrVideoFileName())) {
							String videoName = bean.getStrVideoFileName();
							bean.setStrVideoFileName(videoName);
						} else if (seriesInfo != null) {
							bean.setStrVideoFileName(seriesInfo.getTitle());
						}
						bean.setnVideoType(TYPE_ONLINE);
						getEpisodesInfo(bean);
					}
				}
				ibtnList.setEnabled(true);
				ibtnList.setBackgroundResource(R.drawable.media_list_btn_normal);
				// Runs again on every PLAY_LIST_OK, so a second list appends episodes and repeats
				// the episode choice.
				playOnlineVideo();
				break;
			case PLAY_LIST_ITEM:
				// Appends a single online episode without starting playback.
				SSVideoPlayListBean playListBean = (SSVideoPlayListBean) msg.obj;
				if (playListBean != null) {
					playListBean.setnVideoType(TYPE_ONLINE);
					getEpisodesInfo(playListBean);
				}
				break;
			case HIDE_CTRL_BAR:
				showCtrlView(View.GONE);
				break;
			case READY_TO_PLAY:
				// Posted both from surfaceCreated and from the play* methods; this guard makes the
				// later of the two events start playback.
				if (surfaceReady && videoReady) {
					L.i("ready .................");
					if (mCurPlayBean != null) {
						String videoPath = getVideoPath(mCurPlayBean);
						if (videoPath != null) {
							playVideo(videoPath);
						}
					}
				}
				break;
			case CHANGE_SERIES_INFO:
				// msg.obj is never null here because onPlayListOk posts only non-null series info.
				seriesInfo = (VideoSeriesInfo) msg.obj;
				downloadAdapter.setSeriesId(seriesInfo.getSerid());
				downloadAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serves both seek bars and tells them apart by view id.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int id = seekBar.getId();
			if (id == R.id.video_sb_process_play) {
				// Also fires for the setProgress calls from onPlayProgress, so the time labels
				// follow playback.
				setPlayTimeText(progress);
			} else if (id == R.id.video_sb_volume) {
				// Only stores the percentage; the stream volume changes when the drag ends.
				curVolumeProcess = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Raised for both bars so onPlayProgress neither overwrites the bar nor saves
			// mid-drag.
			changeing = true;
			if (videoPlayer.getMediaType() == 2) {
				videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
			}
			if (seekBar.getId() == R.id.video_sb_process_play) {
				onPlayProgressDragStart(seekBar.getProgress());
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			int id = seekBar.getId();
			int progress = seekBar.getProgress();
			if (id == R.id.video_sb_process_play) {
				// 拖动位置未超过已播放的最大进度或允许向后拖动时，跳到拖动位置；否则跳到已播放的最大进度
				if (progress < lastSavedProgressMax || canTraceAfter) {
					videoPlayer.seekTo(progress);
					pbWait.setVisibility(View.VISIBLE);
					L.i(TAG, "lastSavedProgress before:" + lastSavedProgress4PbWait);
					// Moves the progress baseline to the drop point, so pbWait stays up until
					// playback passes it by over 1000 ms.
					lastSavedProgress4PbWait = progress;
					L.i(TAG, "lastSavedProgress after stop current:" + lastSavedProgress4PbWait);
					onPlayProgressDragStop(progress);
				} else {
					// Example: canTraceAfter false, furthest reached 120,000 ms, drop at 150,000
					// seeks to 120,000 instead.
					videoPlayer.seekTo(lastSavedProgressMax);
					pbWait.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.video_sb_volume) {
				curVolumeProcess = progress;
				// Percent to stream index, e.g. 60% of 15 gives 9.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * curVolumeProcess / 100, 0);
				if (curVolumeProcess == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}
			changeing = false;
			if (videoPlayer.getMediaType() == 2) {
				if (vMenuContent.getVisibility() == View.GONE) {
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}
			}
		}
	};

	class ImageButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every button registered in setListeners is told apart here by view id.
			int id = v.getId();
			if (id == R.id.video_ib_play_pause) {
				if (videoPlayer.isPlaying()) {
					clickVideoPause();
				} else {
					clickVideoPlay();
				}
			} else if (id == R.id.video_ib_volume_switch) {
				// Unmuting restores the volume from the last percentage on the volume bar.
				volumeOn = volumeOn ? false : true;
				if (volumeOn) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * curVolumeProcess / 100, 0);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
			} else if (id == R.id.video_ib_download) {
				// downloadFile works from mCurPlayBean; the URL passed here is not read.
				String videoPath = mCurPlayBean.getStrVideoRemoteUrl();
				downloadFile(videoPath);
			} else if (id == R.id.iv_screen_paly) {
				clickScreenVideoPlay();
			} else if (id == R.id.video_list_btn) {
				// An open episode list cancels auto-hide, and closing it schedules auto-hide
				// again.
				if (listInforView.getVisibility() == View.GONE) {
					listInforView.setVisibility(View.VISIBLE);
					ibtnList.setBackgroundResource(R.drawable.media_list_btn_press);
					videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
				} else {
					listInforView.setVisibility(View.GONE);
					ibtnList.setBackgroundResource(R.drawable.media_list_btn_normal);
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}
			} else if (id == R.id.video_relativeLayout_toolbar) {

			} else if (id == R.id.ibtnMenuSummary) {
				if (isAnimationing) {
					return;
				}
				// Closed menu opens; an open menu closes only when this tab is already selected;
				// another tab just switches without animation. The tab is marked selected in every
				// case.
				if ((ibtnMenuSummary.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
					isMenuContentShowing = !isMenuContentShowing;
					showMenuContent(isMenuContentShowing);
				}
				menuSummarySelected();
			} else if (id == R.id.ibtnMenuCatalog) {
				if (isAnimationing) {
					return;
				}
				if ((ibtnMenuCatalog.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
					isMenuContentShowing = !isMenuContentShowing;
					showMenuContent(isMenuContentShowing);
				}
				menuCatalogSelected();
			} else if (id == R.id.ibtnMenuDownload) {
				if (isAnimationing) {
					return;
				}
				// The download tab is blocked while canDownload is false.
				if (!canDownload) {
					Toast.makeText(context, "暂不提供下载功能", Toast.LENGTH_SHORT).show();
				} else {
					if ((ibtnMenuDownload.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
						isMenuContentShowing = !isMenuContentShowing;
						showMenuContent(isMenuContentShowing);
					}
					menuDownloadSelected();
				}
			} else if (id == R.id.btnDownloadVideos) {
				// Writes a download record for each selected position, then clears the selection
				// and resets the button.
				for (int i = 0; i < downloadAdapter.getCount(); i++) {
					if (downloadAdapter.isPositionSeleted(i)) {
						L.e(TAG, "startDownloadVideo " + i);
						startDownloadVideo(i);
					}
				}
				downloadAdapter.clear();
				resetBtnDownloadVideos();
			} else if (id == R.id.btnBack) {
				onBackPressed();
			}
		}

	}

	/**
	 * 菜单手柄移动
	 * 
	 * @param deltaX
	 * @param duration
	 */
	private void menuHandleMoveLeft(final int deltaX, int duration) {
		Animation inAnim = new TranslateAnimation(0, -deltaX, 0, 0);
		inAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) vMenuHandle.getLayoutParams();
				lps.rightMargin += deltaX;
				vMenuHandle.setLayoutParams(lps);
				vMenuHandle.clearAnimation();
				isAnimationing = false;
			}
		});
		inAnim.setFillAfter(true);
		inAnim.setDuration(duration);
		isAnimationing = true;
		vMenuHandle.startAnimation(inAnim);
	}

	/**
	 * 菜单手柄移动
	 * 
	 * @param deltaX
	 * @param duration
	 */
	private void menuHandleMoveRight(final int deltaX, int duration) {
		// Opposite of menuHandleMoveLeft; it also clears tab selection once the handle is back.
		Animation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) vMenuHandle.getLayoutParams();
				lps.rightMargin -= deltaX;
				vMenuHandle.setLayoutParams(lps);
				vMenuHandle.clearAnimation();
				menuDisselectAll();
				isAnimationing = false;
			}
		});
		outAnim.setFillAfter(true);
		outAnim.setDuration(duration);
		isAnimationing = true;
		vMenuHandle.startAnimation(outAnim);
	}

	/**
	 * Records the episode as status 1 in the local video DAO (updating an existing row, otherwise
	 * inserting it) and stores the series once if missing; no binder call is made here.
	 */
	private void startDownloadVideo(int position) {
		SSVideoPlayListBean playListBean = videoList.get(position);
		SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean(playListBean);
		localVideoBean.setModuleId(moduleId); // 对于离线的变量重新赋值模块的ID
		localVideoBean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + localVideoBean.getFileName() + ".mp4");
		localVideoBean.setDownloadStatus(1);
		if (localVideoDao.exist(localVideoBean.getVideoId())) {
			localVideoDao.update(localVideoBean);
		} else {
			localVideoDao.insert(localVideoBean);
			if (!videoSeriesDao.exist(localVideoBean.getSeriesId())) {
				if (seriesInfo != null) {
					videoSeriesDao.insert(seriesInfo);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(context, FileDownloadService.class);
		startService(service);
		bindService(service, downloadServiceConnection, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(downloadServiceConnection);
	}

	/**
	 * Shows the selected count and switches text color and left icon between enabled and disabled
	 * looks.
	 */
	private void resetBtnDownloadVideos() {
		int selectedCount = downloadAdapter.getSelectedCount();
		Drawable drawable = null;
		if (selectedCount > 0) {
			btnDownloadVideos.setTextColor(getResources().getColor(R.color.btn_video_download_access));
			drawable = getResources().getDrawable(R.drawable.video_download);
		} else {
			btnDownloadVideos.setTextColor(getResources().getColor(R.color.btn_video_download_forbiden));
			drawable = getResources().getDrawable(R.drawable.btn_video_download_left);
		}
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		drawable.setBounds(btnDownloadVideos.getCompoundDrawables()[0].getBounds());
		btnDownloadVideos.setCompoundDrawables(drawable, null, null, null);
		btnDownloadVideos.setText("下载（" + selectedCount + "）");
	}

	/**
	 * Null until onServiceConnected; download grid taps wait for it.
	 */
	private FileDownloadService.FileDownloadBinder mBinder;

}
