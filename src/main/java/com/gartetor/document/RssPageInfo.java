/*
 * Holds paging data as sent with RSS-style list results: total pages, total count, items per page,
 * and the current page in cpage.
 */
package com.gartetor.document;

/**
 * 分页信息：总页数、总条数、每页条数、当前页
 */
public class RssPageInfo {

	private int totalPage;
	private int count;
	/**
	 * Number of items on each page.
	 */
	private int numPerPage;
	/**
	 * Current page number.
	 */
	private int cpage;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
}
