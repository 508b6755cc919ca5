package com.gartetor.task;

/**
 * 异步任务监听器
 */
public interface AsyncTaskListener {
	/**
	 * 执行异步任务之前调用该方法
	 */
	public void onPreExecute();
	
	/**
	 * 异步任务一次循环结束之后调用该方法
	 * 我们需要在异步任务结束时调用该方法
	 * 但需要注意的是调用该方法并不意味着异步任务执行的结束
	 * @param data
	 */
	public void onPostExecute(Object data);
	
	/**
	 * 子线程执行耗时的过程时就可以调用此方法，反馈给调用者
	 * @param obj
	 */
	public void onUpdateProgress(Object obj);
}
