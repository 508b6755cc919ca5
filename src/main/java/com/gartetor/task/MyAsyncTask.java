/*
 * Runs doInBackground on a worker thread and delivers every other callback on the main thread,
 * through a Handler on the main looper. execute submits to a shared cached pool, so tasks run in
 * parallel. executeSync submits to one shared thread, so those tasks run one at a time in
 * submission order. A task moves from PENDING to RUNNING to FINISHED and can be executed only
 * once. The invoked flag decides whether the worker or cancel claims the task first, so the
 * background body and the early-cancel path never both run.
 */
package com.gartetor.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务(仿 AsyncTask)：doInBackground 在后台线程执行，其余回调在主线程执行。
 * execute 使用线程池并发执行，executeSync 按提交顺序逐个执行。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Workers are daemon threads, so they never keep the process's JVM alive. Both executors share
	 * this factory, so thread numbers count up from 1 across both.
	 */
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MyAsyncTask #" + count.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	};

	private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(THREAD_FACTORY);
	private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

	/**
	 * Read by subclasses such as RunInBackgroundTask, which forward their callbacks to it.
	 */
	protected AsyncTaskListener asyncTaskListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because it is written on the calling thread and in main-thread callbacks, and may
	 * be read from other threads.
	 */
	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled = false;
	/**
	 * Claimed with compareAndSet by either the worker's run or by cancel. Whichever wins decides
	 * whether doInBackground runs at all.
	 */
	private final AtomicBoolean invoked = new AtomicBoolean(false);
	private Future<?> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	/**
	 * Cancellation is checked twice: once before posting, and again on the main thread, because
	 * cancel can happen while the update waits in the queue.
	 */
	protected final void publishProgress(final Progress... values) {
		if (isCancelled()) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					onProgressUpdate(values);
				}
			}
		});
	}

	public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOn(THREAD_POOL, params);
	}

	/**
	 * 与其他 executeSync 的任务排队，一个接一个执行
	 */
	public final MyAsyncTask<Params, Progress, Result> executeSync(Params... params) {
		return executeOn(SERIAL_EXECUTOR, params);
	}

	/**
	 * The task must be PENDING; a second execute on the same instance throws
	 * IllegalStateException. onPreExecute runs synchronously on the calling thread before
	 * submission.
	 */
	private MyAsyncTask<Params, Progress, Result> executeOn(ExecutorService executor, final Params... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		onPreExecute();
		future = executor.submit(new Runnable() {
			@Override
			public void run() {
				// If cancel already claimed the flag, the background body is skipped, because
				// cancel has already posted finish itself.
				if (!invoked.compareAndSet(false, true)) {
					return;
				}
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (final Throwable e) {
					// 与 AsyncTask 一样：后台出错即让应用崩溃(在主线程抛出)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Status is set before the throw so the task no longer reports as
							// running. Neither onPostExecute nor onCancelled is called on this
							// path.
							status = Status.FINISHED;
							throw new RuntimeException("An error occurred while executing doInBackground()", e);
						}
					});
					return;
				}
				// Copied into a final local so the posted Runnable can capture it.
				final Result r = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(r);
					}
				});
			}
		});
		return this;
	}

	private void finish(Result result) {
		// 先置为结束：onPostExecute 里的监听者可以马上开始下一个任务
		status = Status.FINISHED;
		// A cancel that arrives after doInBackground has returned still takes effect here:
		// onCancelled replaces onPostExecute and the result is dropped.
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
	}

	/**
	 * Returns false if the task has already finished or was already cancelled. If the worker has
	 * already claimed invoked, its own later finish sees the flag and calls onCancelled.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (status == Status.FINISHED || cancelled) {
			return false;
		}
		cancelled = true;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		// This runs only while the worker has not started. Claiming invoked here stops the worker,
		// and finish(null) is posted so onCancelled still runs once. A task that is still PENDING
		// only gets the flag set.
		if (status == Status.RUNNING && invoked.compareAndSet(false, true)) {
			// 后台部分还没开始：不再执行，直接回调 onCancelled
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish(null);
				}
			});
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final boolean isFinished() {
		return status == Status.FINISHED;
	}

	public final Status getStatus() {
		return status;
	}

	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
