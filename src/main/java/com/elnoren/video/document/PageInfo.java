/*
 * Mutable holder of paging numbers: total pages, total item count and current page. All three
 * start at 0, and nothing checks them against each other.
 */
package com.elnoren.video.document;

/**
 * 分页信息：总页数、总条数、当前页
 */
public class PageInfo {
	private int totalPage;
	private int count;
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

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
}
