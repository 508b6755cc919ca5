/*
 * Two callbacks for asking a listener to cancel or run a task.
 */
package com.gartetor.bookstore.ui;

public interface OnControlTaskListener {
    void onCancelTask();
    void onExecuteTask();
}
