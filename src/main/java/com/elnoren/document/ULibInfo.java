/*
 * Plain holder for a bound library's id and its bind count.
 */
package com.elnoren.document;

/**
 * 用户绑定的图书馆：编号与绑定数
 */
public class ULibInfo {

	public int id;

	public int bindnum;
}
