/*
 * Implements every LoginStateListener callback as an empty method, so a subclass need override
 * only those it uses.
 */
package com.gartetor.school;

public class LoginStateListenerImpl implements LoginStateListener {

	@Override
	public void loginStart(int accountId) {

	}

	@Override
	public void loginFinish(int accountId) {
	}

	@Override
	public void loginError(int accountId, String msg) {
		
	}

	@Override
	public void updateUI(int accountId) {
	}

	@Override
	public void onCompeleteInfoDialogDismiss(int accountId) {
	}

}
