/*
 * Player activity that changes only the series XML address, a base URL whose trailing sid=
 * parameter is left empty.
 */
package com.elnoren.video.player;

import android.os.Bundle;

public class EryaVideoPlayerActivity extends SsvideoPlayerActivity {
	
	@Override
	public String getSERIES_XML_URL() {
		return "http://video-host.example/outputXMLAction!outVideoXml?page=0&count=10000&" + "sid=";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
