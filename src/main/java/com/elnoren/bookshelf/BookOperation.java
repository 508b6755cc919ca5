/*
 * Declares the actions a book view offers, with integer codes 0 to 5, plus the callbacks a parent
 * view implements and a window show and hide listener.
 */
package com.elnoren.bookshelf;

import android.view.ContextMenu;

import com.elnoren.document.Book;

/**
 * 对BookView的操作有着各种各样的 将这些操作泛化成接口来实现 增加后续可扩展性
 * 
 */
public interface BookOperation extends ContextMenu.ContextMenuInfo {

	int READ = 0;
	int DELETE = 1;
	int RESUME_DL = 2;
	int CALCEL_DL = 3;
	int MOVE = 4;
	int DETAIL = 5;

	BookView getOnEventView();

	/** 长按某本书的操作 */
	int doRead();

	int doDelete();

	int doResumeDL();

	int doCancelDL();

	int doMoveBook();

	int doShowDetail();

	/**
	 * 其对应的需要在父视图中实现的动作
	 */
	public interface BookViewEventAdapter {

		void addWindowListener(WindowListener listener);

		void removeWindowListener(WindowListener listener);

		void onSelectBook(Book book, boolean isSelected);

		void onReadBook(String bookSSId, BookView bookView);

		void onReusmeDL(String bookSSId, BookView bookView);

		void onCancelDL(String bookSSId, BookView bookView);

		void onNoCover(Book book);

		void onAddBook();

		void onEditBook();

	}

	/**
	 * Lets a component react when a window is shown or hidden; registered through
	 * addWindowListener.
	 */
	public interface WindowListener {
		public abstract void onWindowShow();

		public abstract void onWindowHidden();
	}
}
