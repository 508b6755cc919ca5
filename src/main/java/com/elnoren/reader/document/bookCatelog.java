package com.elnoren.reader.document;

/**
 * 目录项
 */
public class bookCatelog {

	/** 在目录中的序号 */
	public int index;

	/** 层级，从 1 开始 */
	public int level;

	public String title;

	/** 所在页码(按当前排版) */
	public int pageNo;
}
