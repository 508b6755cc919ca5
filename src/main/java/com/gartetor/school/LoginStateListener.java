/*
 * Callbacks, each keyed by account id, for login start, finish, error, UI refresh and info-dialog
 * dismissal.
 */
package com.gartetor.school;

public interface LoginStateListener {
	public void loginStart(int accountId);

	public void loginFinish(int accountId);

	public void loginError(int accountId, String msg);

	public void updateUI(int accountId);

	public void onCompeleteInfoDialogDismiss(int accountId);
}
