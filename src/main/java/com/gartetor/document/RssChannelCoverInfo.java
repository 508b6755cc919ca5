/*
 * Mutable holder pairing a channel UUID string with two cover strings, adrCover and iphCover, read
 * and written through plain getters and setters.
 */
package com.gartetor.document;

public class RssChannelCoverInfo {

	/**
	 * Each field stays null until its setter runs, and the setters store any value unchecked,
	 * including null or empty.
	 */
	private String adrCover;
	private String channelUuid;
	private String iphCover;

	public String getAdrCover() {
		return adrCover;
	}

	public void setAdrCover(String adrCover) {
		this.adrCover = adrCover;
	}

	public String getChannelUuid() {
		return channelUuid;
	}

	public void setChannelUuid(String channelUuid) {
		this.channelUuid = channelUuid;
	}

	public String getIphCover() {
		return iphCover;
	}

	public void setIphCover(String iphCover) {
		this.iphCover = iphCover;
	}

}
