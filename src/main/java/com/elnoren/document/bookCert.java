/*
 * Mutable holder for a book certificate's ssid, user name, book key and expiry date; of these only
 * the book key can be read back through a getter.
 */
package com.elnoren.document;

/**
 * 书籍证书(pdz/pdzx/pdg)：解密书籍所需的书钥等
 */
public class bookCert {

	private String ssid;

	private String userName;

	private String bookKey;

	private String expDate;

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
}
