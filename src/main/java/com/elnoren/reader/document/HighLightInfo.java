/*
 * Plain record of one pdf text annotation as read by NoteXmlParserPdf. mXmlParent and mXmlSelf
 * point at its Page and HighLight elements so it can later be removed from the file.
 */
package com.elnoren.reader.document;

import org.w3c.dom.Element;

/**
 * pdf 文字标注：高亮(noteType 1)或批注(noteType 2)，位置为页面坐标
 */
public class HighLightInfo {

	public int noteType;

	public int color;

	public float startX;

	public float startY;

	public float endX;

	public float endY;

	/** 标注的文字 */
	public String tipText;

	/** 批注内容 */
	public String noteText;

	public Element mXmlParent;

	public Element mXmlSelf;
}
