/*
 * Holds shared static settings for the video and audio modules: integer module IDs 1 to 7, intent
 * action strings and storage folder paths. The folder paths are built once, when the class loads,
 * by appending "/ssvideo/" or "/covers/" to the external storage root. Only the module IDs are
 * final, so other code can reassign the rest; reassigning sdcardPath later does not change the
 * folder paths already built from it.
 */
package com.elnoren.video.util;

import android.content.Context;
import android.os.Environment;

/** 视频模块配置文件 */
public class VideoModuleConfig {
	/** 在audio模块中 视频播放是否显示音频出现背景 */
	public static boolean isVisibleAudioBg = false;
	/** 公开课体验课程模块 */
	public static final int MODULE_OPEN_COURSE = 1;
	/** 微视频模块 */
	public static final int MODULE_MICRO_VIDEO = 2;
	/** 视频订阅模块 */
	public static final int MODULE_VIDEO_SUBSCRIPTION = 3;
	/** 视频－名人堂模块 */
	public static final int MODULE_VIDEO_SCHOLARSHIP = 4;
	/** 音频订阅模块 */
	public static final int MODULE_AUDIO_SUBSCRIPTION = 5;
	/** 视频公共模块 视频+音频 */
	public static final int MODULE_VIDEO_WEB_APP = 6;
	/** 音频平台模块 */
	public static final int MODULE_AUDIO_WEB_APP = 7;
	/**播放视频action*/
	public static String ACTION_PLAY_VIDEO = "com.elnoren.video.action.PLAY_VIDEO";
	/**下载视频action*/
	public static String ACTION_DOWNLAOD_VIDEO = "com.elnoren.video.action.DOWNLOAD_VIDEO";
	/**播放音频action*/
	public static String ACTION_PLAY_AUDIO = "com.elnoren.video.action.PLAY_AUDIO";
	/**SD卡路径*/
	public static String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**视频文件路径*/
	public static String videoFolderPath = sdcardPath+"/ssvideo/";
	/**封面图片文件路径*/
	public static String coverFolderPath = sdcardPath+"/covers/";

	/**
	 * Reads nothing from the context and sets no field; every value above is already fixed at
	 * class load, so calling this first is not needed for them.
	 */
	public static void initialize(Context context) {
		
	}
	
}
