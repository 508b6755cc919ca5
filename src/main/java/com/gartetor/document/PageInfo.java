/*
 * Holds paging state: current page, total pages, page size and total count. The last two can only
 * be set, since there are no getters for them.
 */
package com.gartetor.document;

/**
 * 分页信息
 */
public class PageInfo {
	private int curPage;
	private int totalPage;
	private int pageSize;
	private int totalCount;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
