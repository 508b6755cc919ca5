package com.elnoren.reader;

import android.os.Message;

/**
 * 弹出窗口把操作通知给阅读界面(如 what 1：arg1 为 1 显示笔记，0 隐藏笔记)
 */
public interface ReaderViewActionListener {

	void onNotifyMessage(Message msg);
}
