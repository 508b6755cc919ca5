package com.gartetor.cloud.dao;

/**
 * 一条搜索记录：关键字、频道、搜索次数、最后搜索时间
 */
public class SearchHistory {

	private String keyword;
	private int channel;
	private int count;
	private long searchTime;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
