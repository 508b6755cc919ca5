/*
 * Declares three callbacks, one taking an int topic, for implementing listeners.
 */
package com.gartetor.fragment.bestbeautiful;

public interface BestBeautifulLibsNotifyCallback {

	public void reFreshRanking(int topic);
	
	public void noInfoSwitchToPublish();
	
	public void publishSuccess2RefreshMyBestLibs();
	
	
}
