/*
 * Holds page counts keyed by page type, plus the start and end page of the body text.
 */
package com.elnoren.document;

import java.util.HashMap;

/**
 * pdg 目录书：各页类型(1-9)的页数与正文的起止页
 */
public class PdgInfo {

	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();

	public int startPage;

	public int endPage;

	public PdgInfo() {
		// Seeds types 1 to 9 with 0 so that looking up any of them returns 0, not null, until a
		// real count is stored.
		for (int pageType = 1; pageType <= 9; pageType++) {
			pageInfo.put(pageType, 0);
		}
	}
}
