/*
 * Callbacks for gaining and losing audio focus.
 */
package com.elnoren.video.player;

public interface MusicFocusable {
	// 获得焦点
	public void onGainedAudioFocus();
	
	// 失去焦点
	public void onLostAudioFocus();
}
