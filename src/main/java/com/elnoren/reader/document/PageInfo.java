/*
 * Identifies a page by type and number and serves as a cache key. equals and hashCode use only
 * those two fields, so the attached reading record and page data never affect lookups.
 */
package com.elnoren.reader.document;

import com.elnoren.reader.bookreader.BookPageInfo;

/**
 * 页面位置：页类型(1 封面 … 6 正文 … 9 封底)与页码。
 * 作为缓存(BookPages)的键，按页类型与页码比较。
 */
public class PageInfo {

	public int pageType = 6;

	public int pageNo = 1;

	/** epub 的阅读记录(页首位置) */
	public BookPagesInfo bookPagesInfo;

	/** 当前显示的页数据 */
	public BookPageInfo mBookPageInfo;

	public PageInfo() {
	}

	public PageInfo(int pageType, int pageNo) {
		this.pageType = pageType;
		this.pageNo = pageNo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PageInfo)) {
			return false;
		}
		PageInfo p = (PageInfo) o;
		return p.pageType == pageType && p.pageNo == pageNo;
	}

	@Override
	public int hashCode() {
		// For example, type 6 with page 12 gives 600012. Keys stay distinct as long as pageNo is
		// below 100000.
		return pageType * 100000 + pageNo;
	}

	@Override
	public String toString() {
		return "PageInfo [pageType=" + pageType + ", pageNo=" + pageNo + "]";
	}
}
