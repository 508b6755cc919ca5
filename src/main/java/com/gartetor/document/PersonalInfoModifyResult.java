/*
 * Holds the result code of a personal-information change: 1 for success, 3 when a verification
 * code is needed, and anything else for failure.
 */
package com.gartetor.document;

/**
 * 修改个人信息的结果：1 成功，3 需要验证码，其余为失败
 */
public class PersonalInfoModifyResult {
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
