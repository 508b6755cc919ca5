package com.renn.rennsdk.exception;

/** Stand-in for the Renren SDK's error of a call that cannot be sent. */
public class RennException extends Exception {

	private static final long serialVersionUID = 1L;

	public RennException(String message) {
		super(message);
	}
}
