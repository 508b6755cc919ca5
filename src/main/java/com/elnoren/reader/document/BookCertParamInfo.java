/*
 * Write-only holder for parsed certificate parameters. The boxed Integer fields stay null until
 * their setter runs, so an unset value can be told apart from zero.
 */
package com.elnoren.reader.document;

/**
 * 书籍证书参数
 */
public class BookCertParamInfo {

	private Integer version;

	private Integer type;

	private Integer unit;

	private String userName;

	public void setVersion(Integer version) {
		this.version = version;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUnit(Integer unit) {
		this.unit = unit;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
