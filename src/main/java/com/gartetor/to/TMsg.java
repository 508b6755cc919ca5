/*
 * A generic holder for a server reply: an int result status, a payload of type T in msg, and an
 * error message string, with plain getters and setters.
 */
package com.gartetor.to;

/**
 * 服务器的一条回复 {"result":..., "msg":..., "errorMsg":...}
 */
public class TMsg<T> {

	private int result;
	private T msg;
	private String errorMsg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public T getMsg() {
		return msg;
	}

	public void setMsg(T msg) {
		this.msg = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
