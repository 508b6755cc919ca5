package com.gartetor.widget;

/**
 * 控制任务监听器
 */
public interface OnControlTaskListener {
	/**
	 * 取消任务
	 */
	public void onCancelTask();
	/**
	 * 任务执行
	 */
	public void onExecuteTask();
}
