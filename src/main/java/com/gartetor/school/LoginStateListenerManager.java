/*
 * Fans every login state callback out to a list of registered listeners. Adding, removing and
 * copying the list are synchronized on this manager. Each callback iterates over a snapshot taken
 * under the lock and calls the listeners outside it.
 */
package com.gartetor.school;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态监听的管理：把登录状态转发给所有已添加的监听
 */
public class LoginStateListenerManager implements LoginStateListener {

	private final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

	public synchronized void addListener(LoginStateListener listener) {
		// Null is ignored and a listener already present is not added again, so each one is
		// notified at most once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	public synchronized void removeAllListener() {
		listeners.clear();
	}

	/**
	 * The snapshot lets a listener add or remove listeners while being notified without disturbing
	 * the loop, and keeps listener code from running while the lock is held.
	 */
	private synchronized List<LoginStateListener> copy() {
		return new ArrayList<LoginStateListener>(listeners);
	}

	@Override
	public void loginStart(int accountId) {
		// Listeners are notified in the order they were added; an exception from one stops
		// delivery to the rest.
		for (LoginStateListener listener : copy()) {
			listener.loginStart(accountId);
		}
	}

	@Override
	public void loginFinish(int accountId) {
		for (LoginStateListener listener : copy()) {
			listener.loginFinish(accountId);
		}
	}

	@Override
	public void loginError(int accountId, String msg) {
		for (LoginStateListener listener : copy()) {
			listener.loginError(accountId, msg);
		}
	}

	@Override
	public void updateUI(int accountId) {
		for (LoginStateListener listener : copy()) {
			listener.updateUI(accountId);
		}
	}

	@Override
	public void onCompeleteInfoDialogDismiss(int accountId) {
		for (LoginStateListener listener : copy()) {
			listener.onCompeleteInfoDialogDismiss(accountId);
		}
	}
}
