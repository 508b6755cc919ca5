/*
 * Extends RecentBookDao with overrides of insertOrUpdate, delete and deleteAllRecentBook, each of
 * which calls the parent method and returns the same true or false it returned, while exceptions
 * from the parent pass straight through.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.document.Book;
import com.google.inject.Inject;

public class RecentDao extends RecentBookDao {

	@Inject
	private Context context;

	@Override
	public boolean insertOrUpdate(Book book) {
		boolean result= super.insertOrUpdate(book);
		if(!result) return false;
		
		return true;
	}

	@Override
	public boolean delete(String ssid) {
		boolean result= super.delete(ssid);
		if(!result) return false;
		return true;
	}

	@Override
	public boolean deleteAllRecentBook() {
		boolean result= super.deleteAllRecentBook();
		if(!result) return false;
		return true;
	}

}
