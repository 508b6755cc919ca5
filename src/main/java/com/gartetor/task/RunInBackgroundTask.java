/*
 * Runs a RunCallBack's run on a worker thread, with no parameters and no result. onPreExecute and
 * onPostExecute (always with a null result) are forwarded to the listener when one is set. With no
 * callback set, the task simply finishes.
 */
package com.gartetor.task;

/**
 * 在后台线程执行一段代码，完成后在主线程通知 asyncTaskListener
 */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Void> {

	public interface RunCallBack {
		public void run();
	}

	private RunCallBack runCallBack;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (runCallBack != null) {
			runCallBack.run();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
