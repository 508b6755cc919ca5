/*
 * Abstract SAX base for certificate XML. Each element's attributes are reported when the element
 * opens, and its trimmed text when it closes. Names are lowercased and empty values are dropped
 * before the subclass's set is called. Because attributes come first, element text with the same
 * name arrives later and overwrites them in a subclass that simply assigns.
 */
package com.elnoren.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 书籍证书 XML 的读法：各项为元素或属性，名字不分大小写；每个非空的项交给 set(小写的名字, 值)
 */
abstract class CertXmlHandler extends DefaultHandler {

	/**
	 * Text of the element now being read; cleared at every start and end tag.
	 */
	private StringBuilder mText = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here means a parent's text is lost once a child starts. For <a>x<b>y</b></a>,
		// only b reaches set with "y", and a ends with empty text that is dropped.
		mText.setLength(0);
		for (int i = 0; i < attributes.getLength(); i++) {
			item(attributes.getQName(i), attributes.getValue(i));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// qName keeps any namespace prefix, so ns:ssid arrives as "ns:ssid" and does not match a
		// plain key.
		item(qName, mText.toString().trim());
		mText.setLength(0);
	}

	private void item(String name, String value) {
		if (name == null || value == null || value.length() == 0) {
			return;
		}
		set(name.toLowerCase(), value);
	}

	/** 证书的一项：key 为小写的名字，value 不为空 */
	abstract void set(String key, String value);
}
