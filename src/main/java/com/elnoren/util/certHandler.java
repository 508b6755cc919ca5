package com.elnoren.util;

import com.elnoren.document.bookCert;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析书籍证书 XML(元素或属性 ssid、username、bookkey、expdate，不分大小写)
 */
public class certHandler extends DefaultHandler {

	private bookCert mCert;

	private StringBuilder mText = new StringBuilder();

	public bookCert getBookCert() {
		return mCert;
	}

	@Override
	public void startDocument() {
		mCert = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText.setLength(0);
		for (int i = 0; i < attributes.getLength(); i++) {
			set(attributes.getQName(i), attributes.getValue(i));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		set(qName, mText.toString().trim());
		mText.setLength(0);
	}

	private void set(String name, String value) {
		if (name == null || value == null || value.length() == 0) {
			return;
		}
		String key = name.toLowerCase();
		if (!key.equals("ssid") && !key.equals("username") && !key.equals("bookkey") && !key.equals("expdate")) {
			return;
		}
		if (mCert == null) {
			mCert = new bookCert();
		}
		if (key.equals("ssid")) {
			mCert.setSsid(value);
		} else if (key.equals("username")) {
			mCert.setUserName(value);
		} else if (key.equals("bookkey")) {
			mCert.setBookKey(value);
		} else {
			mCert.setExpDate(value);
		}
	}
}
