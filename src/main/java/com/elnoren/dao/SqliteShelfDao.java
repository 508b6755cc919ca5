/*
 * Manages shelf entries, which join shelf columns with book columns, through the
 * ShlefProviderModel URIs. Adding a book first writes its t_books row through the
 * BooksProviderModel URIs, then inserts a shelf row at the next order. Reads map rows with
 * BOOK_INFO_MAPPER. Updates go through updateShelf keyed by ssid, and methods taking a Context use
 * that context's resolver instead of the injected one.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * 书架(t_shelf ⋈ t_books)的访问，经由内容提供者 ShlefProviderModel
 */
@Singleton
public class SqliteShelfDao extends SqliteSupport implements IShelfDao {

	@Inject
	protected ContentResolver contentResolver;

	/** 书架上一本书的全部信息 */
	public final static RowMapper<Book> BOOK_INFO_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = SqliteBookDao.BOOK_INFO_MAPPER.mapRow(cursor);
			book.completed = SqliteBookDao.getInt(cursor, DbDescription.T_Shelf.DOWNLOAD_COMPLETED);
			book.bookProtocol = SqliteBookDao.getString(cursor, DbDescription.T_Shelf.BOOK_PROTOCOL);
			book.classify = SqliteBookDao.getString(cursor, DbDescription.T_Shelf.CLASSIFY);
			book.orderBy = SqliteBookDao.getInt(cursor, DbDescription.T_Shelf.ORDER);
			book.insertTime = SqliteBookDao.getLong(cursor, DbDescription.T_Shelf.INSERTTIME);
			book.updateTime = SqliteBookDao.getLong(cursor, DbDescription.T_Shelf.UPDATETIME);
			return book;
		}
	};

	private ContentResolver resolver(Context context) {
		return context == null ? contentResolver : context.getContentResolver();
	}

	private Uri shelfUri(String ssid) {
		return Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, ssid);
	}

	@Override
	public List<Book> getAllshelfbooks() {
		// Sorted by T_Shelf.DEFAULT_SORT_ORDER, the same order the classify queries use.
		return query(contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null, null,
				null, DbDescription.T_Shelf.DEFAULT_SORT_ORDER), BOOK_INFO_MAPPER);
	}

	@Override
	public boolean insert(Book book, Context context) {
		ContentResolver cr = resolver(context);
		ContentValues bookValues = SqliteBookDao.toBookValues(book);
		Uri bookUri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, book.ssid);
		Cursor c = cr.query(bookUri, new String[] { DbDescription.T_Books.SSID }, null, null, null);
		// The book row is written before the shelf check, so a book already on the shelf still
		// gets its t_books columns refreshed while the method returns false.
		boolean bookExist = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		try {
			if (bookExist) {
				// The existing row keeps its key; only its other columns are overwritten.
				bookValues.remove(DbDescription.T_Books.SSID);
				cr.update(bookUri, bookValues, null, null);
			} else {
				cr.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, bookValues);
			}
			if (isExist(book.ssid, context)) {
				return false;
			}
			// New entries go after the current highest order: with orders 1 to 5 on the shelf, the
			// new one gets 6.
			return cr.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S,
					toShelfValues(book, maxOrder(cr) + 1)) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean insert(Book book) {
		return insert(book, null);
	}

	@Override
	public boolean insertShelfAddBook(Book book) {
		try {
			// Unlike insert, takes the order from book.orderBy as given and does not touch
			// t_books.
			return contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S,
					toShelfValues(book, book.orderBy)) != null;
		} catch (Exception e) {
			return false;
		}
	}

	private ContentValues toShelfValues(Book book, int order) {
		// Insert and update times get the same current time in milliseconds.
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Shelf.SSID, book.ssid);
		cv.put(DbDescription.T_Shelf.DOWNLOAD_COMPLETED, book.completed);
		cv.put(DbDescription.T_Shelf.BOOK_PROTOCOL, book.bookProtocol);
		cv.put(DbDescription.T_Shelf.CLASSIFY, book.classify);
		cv.put(DbDescription.T_Shelf.ORDER, order);
		cv.put(DbDescription.T_Shelf.INSERTTIME, now);
		cv.put(DbDescription.T_Shelf.UPDATETIME, now);
		return cv;
	}

	private int maxOrder(ContentResolver cr) {
		Cursor c = cr.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S,
				new String[] { "max(" + DbDescription.T_Shelf.ORDER + ")" }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public boolean delete(String ssid, Context context) {
		return resolver(context).delete(shelfUri(ssid), null, null) > 0;
	}

	@Override
	public boolean delete(String bookId) {
		return delete(bookId, null);
	}

	@Override
	public boolean isExist(String ssid) {
		return isExist(ssid, null);
	}

	@Override
	public boolean isExist(String ssid, Context context) {
		// A null or empty ssid counts as absent, and no query is made.
		if (ssid == null || ssid.length() == 0) {
			return false;
		}
		Cursor c = resolver(context).query(shelfUri(ssid), new String[] { DbDescription.T_Shelf.SSID },
				null, null, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	@Override
	public Book get(String bookid, RowMapper<Book> mapper) {
		if (bookid == null) {
			return null;
		}
		// Queries ShlefProviderModel_BOOK_BY_ID_URI with the id appended and returns the first
		// mapped row or null.
		return get(contentResolver.query(Uri.withAppendedPath(
				ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI, bookid), null, null, null, null), mapper);
	}

	@Override
	public boolean deleteAllShelfBooks() {
		return contentResolver.delete(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, null, null) > 0;
	}

	private boolean updateShelf(String ssid, ContentValues cv) {
		return contentResolver.update(shelfUri(ssid), cv, null, null) > 0;
	}

	@Override
	public void updateCompletedFlag(String ssid) {
		// Sets the download flag to 1.
		updateCompletedFlag(ssid, 1);
	}

	@Override
	public void updateLastestTime(String ssid) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Shelf.UPDATETIME, System.currentTimeMillis());
		updateShelf(ssid, cv);
	}

	@Override
	public void updateCompletedFlag(String ssid, int flag) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Shelf.DOWNLOAD_COMPLETED, flag);
		updateShelf(ssid, cv);
	}

	@Override
	public boolean updateBookProtocol(String ssid, String address) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Shelf.BOOK_PROTOCOL, address);
		return updateShelf(ssid, cv);
	}

	@Override
	public void changeClassify(String ssid, String classify) {
		updateClassify(ssid, classify);
	}

	@Override
	public void updateOrder(String ssid, int order) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Shelf.ORDER, order);
		updateShelf(ssid, cv);
	}

	@Override
	public List<Book> getBooksByClassify(String classify, RowMapper<Book> mapper) {
		Cursor c;
		if (classify == null) {
			// A null classify needs "is null", since classify=? never matches an SQL null.
			c = contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null,
					"classify is null", null, DbDescription.T_Shelf.DEFAULT_SORT_ORDER);
		} else {
			c = contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null,
					"classify=?", new String[] { classify }, DbDescription.T_Shelf.DEFAULT_SORT_ORDER);
		}
		return query(c, mapper);
	}

	@Override
	public void updateClassify(String ssid, String classify) {
		ContentValues cv = new ContentValues();
		if (classify == null) {
			// putNull stores an SQL null, so the book then matches getBooksByClassify(null, ...);
			// each classify change also refreshes UPDATETIME.
			cv.putNull(DbDescription.T_Shelf.CLASSIFY);
		} else {
			cv.put(DbDescription.T_Shelf.CLASSIFY, classify);
		}
		cv.put(DbDescription.T_Shelf.UPDATETIME, System.currentTimeMillis());
		updateShelf(ssid, cv);
	}

	@Override
	public List<Book> getBooksInClassifies(String[] classifies, RowMapper<Book> mapper) {
		if (classifies == null || classifies.length == 0) {
			// A null cursor gives an empty list without a query.
			return query((Cursor) null, mapper);
		}
		StringBuilder in = new StringBuilder();
		// Builds one placeholder per value: three classifies give classify in (?,?,?), bound to
		// the array in order.
		for (int i = 0; i < classifies.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		return query(contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null,
				"classify in (" + in + ")", classifies, DbDescription.T_Shelf.DEFAULT_SORT_ORDER), mapper);
	}
}
