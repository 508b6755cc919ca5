package com.elnoren.core.util;

/**
 * 扩展<code>Runnable</code>接口，增加两条属性用于定制线程相关的任务属性
 * 
 * @see Runnable
 */
public interface HBRunnable extends Runnable {

	/**
	 * @return 返回当前线程级别优先级
	 * @see Thread#getPriority()
	 */
	public int getPriority();

	/**
	 * @return if this render a daemon thread.
	 * @see Thread#setDaemon(boolean)
	 */
	public boolean isDaemon();

	public abstract class HBRunnableAdapter implements HBRunnable {

		@Override
		public boolean isDaemon() {
			return false;
		}

		@Override
		public int getPriority() {
			return 5;
		}
	}

}
