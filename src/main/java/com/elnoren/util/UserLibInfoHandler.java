/*
 * SAX handler that collects library entries into libInfoList. An entry starts either at an element
 * carrying an id attribute, with an optional bindnum attribute, or at the end of an id element. A
 * later bindnum element sets the bindnum of the most recent entry. Numbers that fail to parse
 * become 0.
 */
package com.elnoren.util;

import com.elnoren.document.ULibInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * 解析用户绑定的图书馆列表：每个带 id 属性的元素为一个图书馆(属性或子元素 id、bindnum)
 */
public class UserLibInfoHandler extends DefaultHandler {

	/**
	 * Public and only appended to; nothing in this class clears it, so reusing the handler adds to
	 * the earlier results.
	 */
	public ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();

	/**
	 * The most recent entry, which a bindnum element updates.
	 */
	private ULibInfo mCurrent;

	private StringBuilder mText = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText.setLength(0);
		// Attribute names match case-insensitively, so ID="3" also starts an entry.
		String id = value(attributes, "id");
		if (id != null) {
			mCurrent = new ULibInfo();
			mCurrent.id = parse(id);
			String num = value(attributes, "bindnum");
			if (num != null) {
				mCurrent.bindnum = parse(num);
			}
			libInfoList.add(mCurrent);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String key = qName.toLowerCase();
		String text = mText.toString().trim();
		mText.setLength(0);
		// In the element form, <lib><id>5</id><bindnum>2</bindnum></lib> gives one entry with id 5
		// and bindnum 2. A bindnum element that comes before any id is ignored.
		if (key.equals("id") && text.length() > 0) {
			mCurrent = new ULibInfo();
			mCurrent.id = parse(text);
			libInfoList.add(mCurrent);
		} else if (key.equals("bindnum") && mCurrent != null && text.length() > 0) {
			mCurrent.bindnum = parse(text);
		}
	}

	/**
	 * Returns the first attribute whose name matches, or null if none does.
	 */
	private static String value(Attributes attributes, String name) {
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getQName(i).equalsIgnoreCase(name)) {
				return attributes.getValue(i);
			}
		}
		return null;
	}

	/**
	 * Trims first. Text that is not a number, or that is out of int range such as "99999999999",
	 * gives 0.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
