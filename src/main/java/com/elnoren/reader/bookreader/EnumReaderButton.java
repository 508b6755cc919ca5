package com.elnoren.reader.bookreader;

/**
 * 阅读器工具栏上的按钮
 */
public enum EnumReaderButton {
	/** 返回 */
	BACK,
	/** 目录 */
	CATALOG,
	/** 书签 */
	BOOKMARK,
	/** 笔记 */
	NOTE,
	/** 放大字号 */
	FONT_ZOOM_IN,
	/** 缩小字号 */
	FONT_ZOOM_OUT,
	/** 翻页方式 */
	PAGE_MODE,
	/** 白天/夜间 */
	READ_MODE
}
