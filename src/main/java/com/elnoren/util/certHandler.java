/*
 * SAX handler that builds a bookCert from the ssid, username, bookkey and expdate items. Unlike
 * BookCertJCHandler, it creates the certificate only when one of these items appears, so
 * getBookCert returns null for a document that has none.
 */
package com.elnoren.util;

import com.elnoren.document.bookCert;

/**
 * 解析书籍证书 XML(元素或属性 ssid、username、bookkey、expdate，不分大小写)
 */
public class certHandler extends CertXmlHandler {

	private bookCert mCert;

	public bookCert getBookCert() {
		return mCert;
	}

	@Override
	public void startDocument() {
		// Resetting here keeps a result from an earlier document from leaking into one that lacks
		// every item.
		mCert = null;
	}

	@Override
	void set(String key, String value) {
		// Other names return before any object is created.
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
