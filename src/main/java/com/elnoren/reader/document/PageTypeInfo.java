package com.elnoren.reader.document;

/**
 * 某一页类型的起始页与页数
 */
public class PageTypeInfo {

	public int mPageType;

	public int mStartPage;

	public int mTotalPage;
}
