/*
 * SAX handler that reads book metadata from element text, accepting aliases such as ssnum,
 * bookname, date and pages. A Book is kept only once a recognised element with a usable value
 * appears, so getBookMetaData returns null otherwise. Attributes are ignored.
 */
package com.elnoren.util;

import com.elnoren.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析书籍元数据 XML(元素 ssid、title、author、publisher、publishdate、subject、pagenum，不分大小写)
 */
public class metaDataHandler extends DefaultHandler {

	private Book mBook;

	/**
	 * Buffers the text of the current element; cleared at every start tag and after each end tag.
	 */
	private StringBuilder mText = new StringBuilder();

	/** 元数据，XML 中没有任何一项时为 null */
	public Book getBookMetaData() {
		return mBook;
	}

	@Override
	public void startDocument() {
		mBook = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Only the text buffer is reset here; attributes are not read.
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = mText.toString().trim();
		mText.setLength(0);
		// Whitespace-only text is skipped, as is a parent whose child start tag cleared its text.
		if (value.length() == 0) {
			return;
		}
		String key = qName.toLowerCase();
		// Uses a temporary Book until a key is recognised, so unknown elements do not create one.
		// When mBook already exists, b is that same object.
		Book b = mBook == null ? new Book() : mBook;
		if (key.equals("ssid") || key.equals("ssnum")) {
			b.ssid = value;
		} else if (key.equals("title") || key.equals("bookname")) {
			b.title = value;
		} else if (key.equals("author")) {
			b.author = value;
		} else if (key.equals("publisher")) {
			b.publisher = value;
		} else if (key.equals("publishdate") || key.equals("date")) {
			b.publishdate = value;
		} else if (key.equals("subject")) {
			b.subject = value;
		} else if (key.equals("pagenum") || key.equals("pages")) {
			// A bad page count returns before mBook is assigned; if this was the first item, the
			// result stays null.
			try {
				b.pageNum = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return;
			}
		} else {
			return;
		}
		mBook = b;
	}
}
