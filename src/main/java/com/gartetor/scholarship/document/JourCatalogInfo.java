/*
 * Holds one catalog entry's name, readable through a getter only.
 */
package com.gartetor.scholarship.document;

/**
 * 期刊目录（年份、期号）中的一项
 */
public class JourCatalogInfo {

	private String name;

	public String getName() {
		return name;
	}
}
