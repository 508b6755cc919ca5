/*
 * Result holder with a settable code and message, of which only the code can be read back.
 */
package com.gartetor.scholarship.document;

/**
 * 文献传递（发送到邮箱）的结果：code 非 0 为成功
 */
public class DocumentTransferInfo {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
