/*
 * Counts down on the Handler's thread: start schedules a runnable that, every interval seconds,
 * decrements the count, reposts itself and reports the new value, then reports the end once the
 * count hits zero. The listener may be null; stop removes pending posts and sets a flag so an
 * already queued tick does nothing.
 */
package com.gartetor.util;

import android.os.Handler;

public class TimeCountDown {

	private int time;
	private int interval;
	private Handler handler = new Handler();
	private TimeRunnable timeRunnable = new TimeRunnable();
	private TimeChangeListener timeChangeListener;

	public TimeCountDown() {
		interval = 1;
	}

	public void start(int time, int interval) {
		this.time = time;
		this.interval = interval;
		timeRunnable.stop = false;
		handler.postDelayed(timeRunnable, interval * 1000);
		if (timeChangeListener != null) {
			timeChangeListener.onTimerStart();
		}
	}

	public void stop() {
		handler.removeCallbacks(timeRunnable);
		timeRunnable.stop();
	}

	public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}

	private class TimeRunnable implements Runnable {

		private boolean stop;

		public void run() {
			if (!stop) {
				// Starting from 3, ticks report 2 and 1, and the third calls onTimerEnd.
				time--;
				if (time == 0) {
					if (timeChangeListener != null) {
						timeChangeListener.onTimerEnd();
					}
				} else {
					handler.postDelayed(timeRunnable, interval * 1000);
					if (timeChangeListener != null) {
						timeChangeListener.onTimeChanged(time);
					}
				}
			}
		}

		public void stop() {
			stop = true;
		}

	}

	public interface TimeChangeListener {

		public void onTimerStart();

		public void onTimeChanged(int newTime);

		public void onTimerEnd();
	}
}
