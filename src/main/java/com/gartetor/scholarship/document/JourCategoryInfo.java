/*
 * Holds one journal's name, magname, readable through a getter only.
 */
package com.gartetor.scholarship.document;

/**
 * 期刊分类中的一种期刊
 */
public class JourCategoryInfo {

	private String magname;

	public String getMagname() {
		return magname;
	}
}
