/*
 * Adds page-level edits to NoteXmlParserEpub's note-file DOM. addNote finds or creates the Page
 * element for a type and number and appends a Note to it. removePage and removeAll drop Page
 * elements and set TotalPage's NUM to the remaining page count. Each change is written through
 * asychronousSave, and all of these do nothing while mDom is null.
 */
package com.elnoren.reader.util;

import android.os.Handler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.List;
import java.util.Map;

/**
 * pdz/pdf/pdg 的笔记文件(<ssid>.ann，格式同 NoteXmlParserEpub：Notation/TotalPage/Page/标注元素)。
 * 笔记列表、删除一页与全部笔记只改笔记文件，不要求页面上的笔记层。
 */
public class NoteXmlParser extends NoteXmlParserEpub {

	public NoteXmlParser(String ssid) {
		super(ssid);
	}

	/** 每页一个 Map 加入 noteList；每页都有标注图(haszoomimg) */
	@Override
	public void getNoteList(List<Map<String, Object>> noteList, Handler dseHandler) {
		// Records the list size first so that only the entries the base class appends get the
		// haszoomimg flag, and earlier entries stay untouched.
		int from = noteList.size();
		super.getNoteList(noteList, dseHandler);
		for (int i = from; i < noteList.size(); i++) {
			noteList.get(i).put("haszoomimg", true);
		}
	}

	/** 在某页上加一条批注(页面坐标)，页面大小为 pageWidth x pageHeight */
	public void addNote(int pageType, int pageNo, int pageWidth, int pageHeight, float x, float y, String text, int color) {
		if (mDom == null) {
			return;
		}
		Element page = findPage(String.valueOf(pageNo), String.valueOf(pageType));
		if (page == null) {
			// A missing page is created with its number, type and size and appended to the root
			// element.
			page = doPage();
			page.setAttribute("PageNum", String.valueOf(pageNo));
			page.setAttribute("Type", String.valueOf(pageType));
			page.setAttribute("Width", String.valueOf(pageWidth));
			page.setAttribute("Height", String.valueOf(pageHeight));
			getRootElement().appendChild(page);
		}
		Element note = mDom.createElement("Note");
		note.setAttribute("X", String.valueOf(x));
		note.setAttribute("Y", String.valueOf(y));
		note.setAttribute("Width", "40");
		note.setAttribute("Height", "40");
		// 笔记文件中的颜色为 BGR
		note.setAttribute("Color", String.valueOf(convertRGB_BGR(color) & 0xffffff));
		note.setAttribute("Text", text);
		page.appendChild(note);
		asychronousSave();
	}

	@Override
	public void removePage(String pageNo, String pageType) {
		if (mDom == null) {
			return;
		}
		Element page = findPage(pageNo, pageType);
		if (page != null) {
			page.getParentNode().removeChild(page);
			setTotalPage(mDom.getElementsByTagName("Page").getLength());
			asychronousSave();
		}
	}

	@Override
	public void removeAll() {
		if (mDom == null) {
			return;
		}
		NodeList pages = mDom.getElementsByTagName("Page");
		// Walks backwards because the NodeList from getElementsByTagName is live and shrinks as
		// pages are removed.
		for (int i = pages.getLength() - 1; i >= 0; i--) {
			Node page = pages.item(i);
			page.getParentNode().removeChild(page);
		}
		setTotalPage(0);
		asychronousSave();
	}

	private Element findPage(String pageNo, String pageType) {
		NodeList pages = mDom.getElementsByTagName("Page");
		for (int i = 0; i < pages.getLength(); i++) {
			Element page = (Element) pages.item(i);
			// Compares both attributes as strings, so pageNo "12" matches PageNum="12" but not
			// "012".
			if (pageNo.equals(page.getAttribute("PageNum")) && pageType.equals(page.getAttribute("Type"))) {
				return page;
			}
		}
		return null;
	}

	private void setTotalPage(int n) {
		NodeList total = mDom.getElementsByTagName("TotalPage");
		if (total.getLength() > 0) {
			((Element) total.item(0)).setAttribute("NUM", String.valueOf(n));
		}
	}
}
