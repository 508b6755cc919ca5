package com.gartetor.myinterface;

public interface OnBackPressedInterface {
	/**
	 * 返回键按下
	 * @return 拦截返回事件
	 */
	boolean onBackPressed();
}
