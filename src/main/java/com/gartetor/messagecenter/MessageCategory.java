/*
 * Holds one message category as a Serializable bean, so MessageCenterActivity can store it in the
 * local database and pass it to a MessageListFragment inside a Bundle argument.
 */
package com.gartetor.messagecenter;

import java.io.Serializable;

/**
 * 消息分类
 */
public class MessageCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Integer flag copied from the server's "needLogin" field with optInt, so a missing field
	 * becomes 0.
	 */
	private int needLogin;
	/**
	 * Not read from the server JSON: it is set to the school id the category list was fetched for.
	 */
	private int unitId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
}
