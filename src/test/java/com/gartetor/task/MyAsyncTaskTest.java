/*
 * Checks the life cycle of MyAsyncTask through one subclass whose background step blocks on a
 * latch, so each test decides when the work may go on. Every callback appends a line to the shared
 * list calls, and each test polls with Host.waitFor before it reads the order of those lines. The
 * three tests cover a normal run, a cancel while the worker is blocked, and two tasks queued with
 * executeSync.
 */
package com.gartetor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The life cycle every loader of the app rests on: pre, background, progress, post; cancel; one after another. */
@RunWith(HostRunner.class)
public class MyAsyncTaskTest {

	/**
	 * Written from the test thread and the worker thread, hence the synchronized wrapper; JUnit
	 * builds a new instance for each test method, so every test starts with an empty list.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private class Task extends MyAsyncTask<String, Integer, String> {
		/**
		 * Holds doInBackground until a test counts it down, so status and cancel are checked while
		 * the task is still running.
		 */
		private final CountDownLatch go = new CountDownLatch(1);

		@Override
		protected void onPreExecute() {
			calls.add("pre on " + Thread.currentThread().getName());
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				go.await();
			} catch (InterruptedException e) {
				// An interrupted wait ends the work with null and records neither a background nor
				// a progress line.
				return null;
			}
			calls.add("background " + params[0]);
			publishProgress(50);
			return params[0].toUpperCase();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			calls.add("progress " + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The first test expects finished=true here, so isFinished() must already report true
			// while onPostExecute runs.
			calls.add("post " + result + " finished=" + isFinished());
		}

		@Override
		protected void onCancelled() {
			calls.add("cancelled");
		}
	}

	@Test
	public void runsPreInBackgroundThenPostOnTheMainThread() {
		Task task = new Task();
		String main = Thread.currentThread().getName();
		task.execute("abc");
		// execute returns while the worker is parked on the latch, so the status can only be
		// RUNNING here.
		assertEquals(MyAsyncTask.Status.RUNNING, task.getStatus());
		task.go.countDown();
		final Task t = task;
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				// Four lines means pre, background, progress and post; waiting on the count too
				// keeps the asserts from reading a list that is still growing.
				return t.isFinished() && calls.size() == 4;
			}
		});
		// The pre line must carry the test thread's name, so onPreExecute runs on the thread that
		// called execute.
		assertEquals("pre on " + main, calls.get(0));
		assertEquals("background abc", calls.get(1));
		assertEquals("progress 50", calls.get(2));
		assertEquals("post ABC finished=true", calls.get(3));
	}

	@Test
	public void aCancelledTaskGetsOnCancelledAndNoResult() {
		final Task task = new Task();
		task.execute("abc");
		// Cancelled while still blocked; the countDown after it lets the worker go on if it was
		// not interrupted, so the checks below hold for both endings.
		assertTrue(task.cancel(true));
		task.go.countDown();
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return calls.contains("cancelled");
			}
		});
		assertTrue(task.isCancelled());
		for (String call : calls) {
			assertFalse(call, call.startsWith("post") || call.startsWith("progress"));
		}
	}

	@Test
	public void executeSyncRunsTasksOneAfterAnother() {
		final Task first = new Task(), second = new Task();
		first.executeSync("one");
		second.executeSync("two");
		second.go.countDown();
		// A fixed 300 ms sleep gives second the time to run if executeSync did not queue it behind
		// first.
		Host.waitFor(1, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Thread.sleep(300);
				return true;
			}
		});
		// second's latch is open but first still blocks, so second must not have reached its
		// background step.
		assertFalse(calls.contains("background two"));
		first.go.countDown();
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinished() && second.isFinished();
			}
		});
		// Both lines exist once both tasks have finished; their order shows second ran after
		// first.
		assertTrue(calls.indexOf("background one") < calls.indexOf("background two"));
	}
}
