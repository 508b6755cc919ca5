/*
 * Pairs a failure category from ExceptionType with the Throwable behind it. It is a plain value
 * holder and is not itself a Throwable.
 */
package com.gartetor.image.loader;

/**
 * 图片加载失败的原因(对应 Universal Image Loader 的 FailReason)
 */
public class LoadingException {

	public enum ExceptionType {
		DECODING_ERROR, OUT_OF_MEMORY, IO_ERROR, NETWORK_DENIED, UNKNOWN
	}

	private final ExceptionType type;
	private final Throwable cause;

	public LoadingException(ExceptionType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}
}
