/*
 * Turns video and audio broadcasts into statistics events. For each recognised action it reads ids
 * from the intent extras, collects them as name-value pairs, encodes them with
 * NetUtil.encodeParams and passes the result to one StatWrapper method. The action and the integer
 * "module" extra together choose which method is called.
 */
package com.gartetor.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(VideoModuleConfig.ACTION_PLAY_VIDEO)) {
			// If the "module" extra is missing, this yields -1, which matches no branch below, so
			// the play event is built but never reported.
			int module = intent.getIntExtra("module", -1);
			String videoId = intent.getStringExtra("videoId");
			String seriesId = intent.getStringExtra("seriesId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("videoId", videoId));
			params.add(new BasicNameValuePair("seriesId", seriesId));
			// Only module 1 also sends the video and series names. Modules 3, 4 and 6 each send
			// the same two ids to a different StatWrapper call, and any other value reports
			// nothing.
			if (module == 1) {
				String videoName = intent.getStringExtra("videoName");
				String seriesName = intent.getStringExtra("seriesName");
				params.add(new BasicNameValuePair("videoName", videoName));
				params.add(new BasicNameValuePair("seriesName", seriesName));
				StatWrapper.onOpenCourseShowVideo(context, NetUtil.encodeParams(params));
			} else if (module == 3) {
				StatWrapper.onVideoPlayVideo(context, NetUtil.encodeParams(params));
			} else if (module == 4) {
				StatWrapper.onPlayVideoOnLine(context, NetUtil.encodeParams(params));
			} else if (module == 6) {
				StatWrapper.onWebappPlayVideo(context, NetUtil.encodeParams(params));
			}
		} else if (intent.getAction().equals(VideoModuleConfig.ACTION_DOWNLAOD_VIDEO)) {
			int module = intent.getIntExtra("module", -1);
			if (module == 1) {
				String videoId = intent.getStringExtra("videoId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				// A download event without a video id is dropped rather than reported.
				if (videoId != null)
					StatWrapper.onOpenCourseDownloadVideo(context, NetUtil.encodeParams(params));
			}
		}
		else if (intent.getAction().equals(VideoModuleConfig.ACTION_PLAY_AUDIO)) {
			String seriesId = intent.getStringExtra("seriesId");
			String audioId = intent.getStringExtra("audioId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("seriesId", seriesId));
			params.add(new BasicNameValuePair("audioId", audioId));
			// Audio plays are reported whatever the module, and missing extras are still sent as
			// pairs with null values.
			StatWrapper.onListenAudio(context, NetUtil.encodeParams(params));
		}
	}

}
