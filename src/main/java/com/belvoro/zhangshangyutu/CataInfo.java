/*
 * Plain serializable bean pairing a numeric category id with its name; both stay at 0 and null
 * until their setters run.
 */
package com.belvoro.zhangshangyutu;

import java.io.Serializable;

/**
 * 公开课分类(可序列化，随Intent传给公开课列表的分类弹出框)
 */
public class CataInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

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
}
