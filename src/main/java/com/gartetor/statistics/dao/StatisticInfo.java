/*
 * A Serializable record of one statistic to upload: an int id, a url, a method string, a params
 * string, and the username and school id it belongs to. Being Serializable lets StatisticsService
 * read it back from an intent extra with getSerializableExtra.
 */
package com.gartetor.statistics.dao;

import java.io.Serializable;

/**
 * 一条待上传的统计记录
 */
public class StatisticInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private String method;
	private String params;
	private String username;
	private int schoolId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
}
