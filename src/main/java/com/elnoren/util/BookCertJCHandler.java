/*
 * SAX handler that fills a BookCertJC. CertXmlHandler reports each element or attribute with a
 * lowercased name and a non-empty value. set maps the recognised names to setters, parsing the
 * numeric ones. startDocument creates a fresh certificate, so getBookCert should be read after
 * parsing finishes.
 */
package com.elnoren.util;

import com.elnoren.document.BookCertJC;

/**
 * 解析书籍证书 XML(新版)：各项为元素或属性，名字不分大小写
 */
public class BookCertJCHandler extends CertXmlHandler {

	/**
	 * Null until a parse starts; replaced at the start of every document.
	 */
	private BookCertJC mCert;

	public BookCertJC getBookCert() {
		return mCert;
	}

	@Override
	public void startDocument() {
		// A new object per document keeps values from an earlier parse on the same handler out of
		// this one.
		mCert = new BookCertJC();
	}

	@Override
	void set(String key, String value) {
		try {
			if (key.equals("createdate")) {
				mCert.setCreateDate(value);
			} else if (key.equals("certexpdate")) {
				mCert.setCertExpdate(value);
			} else if (key.equals("username")) {
				mCert.setUserName(value);
			} else if (key.equals("userid")) {
				mCert.setUserId(value);
			} else if (key.equals("ssid")) {
				mCert.setSsid(value);
			} else if (key.equals("bookkey")) {
				mCert.setBookKey(value);
			} else if (key.equals("downloadpermission")) {
				// A value such as "12a" throws here; the catch leaves that field unchanged and the
				// next items are still processed.
				mCert.setDownloadPermission(Integer.parseInt(value));
			} else if (key.equals("printpermission")) {
				mCert.setPrintPermission(Integer.parseInt(value));
			} else if (key.equals("copypermission")) {
				mCert.setCopyPermission(Integer.parseInt(value));
			} else if (key.equals("spreadpermission")) {
				mCert.setSpreadPermission(Integer.parseInt(value));
			} else if (key.equals("availabletime")) {
				// This is the only item parsed as a long; the other numeric items use int and fail
				// above the int range.
				mCert.setAvailableTime(Long.parseLong(value));
			} else if (key.equals("encrypt")) {
				mCert.setEncrypt(Integer.parseInt(value));
			} else if (key.equals("binddingtype")) {
				mCert.setBinddingType(Integer.parseInt(value));
			} else if (key.equals("auth")) {
				mCert.setAuth(value);
			}
		} catch (NumberFormatException e) {
			// 数值项格式不对时保留默认值，校验码会对不上
		}
	}
}
