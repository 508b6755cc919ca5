/*
 * Keeps a set of listeners and sends each event to every one still active. Each listener is
 * wrapped in an EventTarget that is both key and value in the map and is matched by listener
 * equality. addListener changes the map under the write lock, and removeListener only flags the
 * entry under the read lock. fireEvent copies the entries under the read lock, dispatches with no
 * lock held, notes any flagged entries, and then purges them under the write lock.
 */
package com.elnoren.core.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <ul>
 * 事件监听器管理器，主要用于触发事件
 * <li>需要事件时，可以通过调用{@link #fireEvent(int, Object...)}进行事件的触发监听</li>
 * <li>注意事件的显示定向类型问题</li>
 * </ul>
 * 
 * @see EventListener
 */
public abstract class AbstractListenerMgr<T extends EventListener> {

	private static final String TAG = AbstractListenerMgr.class.getSimpleName();

	/**
	 * Set only by fireEvent when it meets a flagged entry; removeAllInvalid checks it again under
	 * the write lock and clears it after purging.
	 */
	private volatile boolean hasInvalid = false;

	final ReentrantReadWriteLock readWriteLock;
	final Lock read;
	final Lock write;

	/**
	 * Each target maps to itself, so a lookup with an equal probe returns the stored instance
	 * whose flag can then be changed.
	 */
	final HashMap<EventTarget, EventTarget> events;
	// 重复利用的一个EventTarget作为锁
	private final EventTarget flyWeightLock;

	public AbstractListenerMgr() {
		readWriteLock = new ReentrantReadWriteLock();
		read = readWriteLock.readLock();
		write = readWriteLock.writeLock();
		events = new HashMap<EventTarget, EventTarget>();
		// Created with a null listener; it serves only as a reusable lookup probe, filled in just
		// before each lookup.
		flyWeightLock = new EventTarget(null);
	}

	/**
	 * Equality and hash delegate to the listener, so a stored listener must be non-null to be
	 * hashed or compared.
	 */
	class EventTarget {

		boolean isInvalid;

		T listener;

		EventTarget(T listener) {
			this.listener = listener;
		}

		@Override
		public boolean equals(Object o) {
			T t = ((EventTarget) o).listener;
			return t == listener || listener.equals(t);
		}

		@Override
		public int hashCode() {
			return listener.hashCode();
		}
	}

	public void addListener(T listener) {
		write.lock();
		try {
			EventTarget eventTarget;
			// removeListener holds only the read lock, so several threads can share the probe at
			// once; this monitor keeps its listener from being swapped in the middle of a lookup.
			synchronized (flyWeightLock) {//此处的同步太重要
				flyWeightLock.listener = listener;
				eventTarget = events.get(flyWeightLock);
			}
			// Re-adding a listener that is flagged but not yet purged revives the existing entry
			// instead of inserting a second one.
			if (eventTarget != null) {
				eventTarget.isInvalid = false;
			} else {
				eventTarget = bindEventTarget(listener);
				events.put(eventTarget, eventTarget);
			}
		} finally {
			write.unlock();
		}
	}

	@Override
	public String toString() {
		final StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(getClass().getSimpleName()).append("@").append(hashCode())
				.append("@size:" + events.size()).append("@[");
		for (EventTarget et : events.keySet()) {
			sbBuilder.append("(" + et.listener + "," + et.isInvalid + "),");
		}
		sbBuilder.append("]");
		return sbBuilder.toString();
	}

	public void removeListener(T listener) {
		// Only the flag changes, not the map's structure, so the read lock is enough; the entry
		// stays until a later fire purges it.
		read.lock();
		try {
			EventTarget eventTarget;
			synchronized (flyWeightLock) {
				flyWeightLock.listener = listener;
				eventTarget = events.get(flyWeightLock);
			}
			if (eventTarget != null) {
				eventTarget.isInvalid = true;
			}
		} finally {
			read.unlock();
		}

	}

	/**
	 * 触发事件监听
	 */
	protected void fireEvent(int type, Object... parms) {
		final ArrayList<EventTarget> targets;
		read.lock();
		try {
			// Listeners run on this copy with no lock held, so they may add or remove listeners
			// during dispatch; a new listener is reached on the next fire.
			targets = new ArrayList<EventTarget>(events.keySet());
		} finally {
			read.unlock();
		}
		for (EventTarget tE : targets) {
			try {
				if (!tE.isInvalid) {
					tE.listener.dispatchEvent(type, parms);
				} else {
					hasInvalid = true;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		// 清理数据
		if (hasInvalid) {
			removeAllInvalid();
		}
	}

	private void removeAllInvalid() {
		write.lock();
		try {
			// Another fire may have purged between the caller's check and taking this lock, so the
			// flag is read again.
			if (!hasInvalid)
				return;
			final Iterator<EventTarget> iterator = events.keySet().iterator();
			while (iterator.hasNext()) {
				EventTarget tE = iterator.next();
				if (tE.isInvalid) {
					iterator.remove();
				}
			}
			hasInvalid = false;
		} finally {
			write.unlock();
		}
	}

	private EventTarget bindEventTarget(T listener) {
		return new EventTarget(listener);
	}


}
