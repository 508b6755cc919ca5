package com.elnoren.video.document;

/**
 * 音频模块的广播action
 */
public class AudioActionModule {
	/** 视频停止播放后发出，通知音频可以继续播放 */
	public static String PLAY_ACTION = "com.elnoren.video.action.AUDIO_PLAY";
}
