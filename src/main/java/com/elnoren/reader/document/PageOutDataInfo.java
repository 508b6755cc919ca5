package com.elnoren.reader.document;

/**
 * 解析器输出的一页：位图与页中文字的位置
 */
public class PageOutDataInfo {

	public BitmapData bitmapData;

	/** 页中文字信息(epub/txt)，其它格式为 null */
	public PageWordInfo pageWordsInfo;

	/** 页码，从 1 开始 */
	public int pageNo;
}
