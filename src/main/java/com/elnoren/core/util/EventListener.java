package com.elnoren.core.util;

public abstract class EventListener {
	/**
	 * @param eventtype
	 *            事件类型
	 * @param parms
	 *            参数
	 */
	protected abstract void dispatchEvent(int eventtype, Object... parms);
}
