/*
 * Implements the pre-execute, post-execute and progress callbacks of AsyncTaskListener as empty
 * methods, so an instance ignores these task events.
 */
package com.gartetor.task;

/**
 * 异步任务监控接口的实现
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener{

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object obj) {
	}

	@Override
	public void onUpdateProgress(Object obj) {
	}
	
}
