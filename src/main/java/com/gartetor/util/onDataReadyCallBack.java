/*
 * Single-method callback a caller invokes once its data is ready.
 */
package com.gartetor.util;

/**
 * 数据准备好后的回调
 */
public interface onDataReadyCallBack {
	public void onDataReady();
}
