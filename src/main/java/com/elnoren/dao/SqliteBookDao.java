/*
 * Reads and writes book rows through a ContentResolver using the BooksProviderModel URIs, with the
 * SqliteSupport helpers doing the reading. The static column readers, BOOK_INFO_MAPPER and
 * toBookValues are shared with SqliteShelfDao. Methods taking a Context use that context's
 * resolver, otherwise the injected one.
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
 * t_books 表的访问，经由内容提供者 BooksProviderModel
 */
@Singleton
public class SqliteBookDao extends SqliteSupport implements IBookDao {

	@Inject
	protected ContentResolver contentResolver;

	/** 书籍基本信息 */
	public final static RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(cursor, DbDescription.T_Books.SSID);
			book.bookType = getInt(cursor, DbDescription.T_Books.BOOKTYPE);
			book.bookPath = getString(cursor, DbDescription.T_Books.BOOK_PATH);
			book.title = getString(cursor, DbDescription.T_Books.TITLE);
			book.author = getString(cursor, DbDescription.T_Books.AUTHOR);
			book.pageNum = getInt(cursor, DbDescription.T_Books.PAGENUM);
			book.startPage = getInt(cursor, DbDescription.T_Books.STARTPAGE);
			book.cover = getString(cursor, DbDescription.T_Books.COVER);
			book.md5 = getString(cursor, DbDescription.T_Books.MD5);
			return book;
		}
	};

	/** 书籍的全部信息 */
	public final static RowMapper<Book> BOOK_INFO_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			// Starts from the simple mapper's fields and adds subject, publisher, publish date and
			// source.
			Book book = BOOK_SIMPLE_INFO_MAPPER.mapRow(cursor);
			book.subject = getString(cursor, DbDescription.T_Books.SUBJECT);
			book.publisher = getString(cursor, DbDescription.T_Books.PUBLISHER);
			book.publishdate = getString(cursor, DbDescription.T_Books.PUBLISHDATE);
			book.book_source = getInt(cursor, DbDescription.T_Books.BOOK_SOURCE);
			return book;
		}
	};

	static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex returns -1 for a column the query did not select, so a projection without
		// the column gives null.
		return index < 0 ? null : cursor.getString(index);
	}

	static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// An SQL null and a missing column both become 0, the same as a stored 0.
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
	}

	static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}

	/** t_books 的一行 */
	static ContentValues toBookValues(Book book) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Books.SSID, book.ssid);
		cv.put(DbDescription.T_Books.BOOKTYPE, book.bookType);
		cv.put(DbDescription.T_Books.BOOK_PATH, book.bookPath);
		cv.put(DbDescription.T_Books.TITLE, book.title);
		cv.put(DbDescription.T_Books.AUTHOR, book.author);
		cv.put(DbDescription.T_Books.SUBJECT, book.subject);
		cv.put(DbDescription.T_Books.PUBLISHER, book.publisher);
		cv.put(DbDescription.T_Books.PUBLISHDATE, book.publishdate);
		cv.put(DbDescription.T_Books.PAGENUM, book.pageNum);
		cv.put(DbDescription.T_Books.STARTPAGE, book.startPage);
		cv.put(DbDescription.T_Books.BOOK_SOURCE, book.book_source);
		cv.put(DbDescription.T_Books.COVER, book.cover);
		cv.put(DbDescription.T_Books.MD5, book.md5);
		return cv;
	}

	private Uri bookUri(String ssid) {
		return Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, ssid);
	}

	private ContentResolver resolver(Context context) {
		return context == null ? contentResolver : context.getContentResolver();
	}

	@Override
	public boolean insertIfNotExist(Book book, Context context) {
		ContentResolver cr = resolver(context);
		// Checks and inserts as two separate calls; returns false when the ssid is already
		// present, when insert returns null or when it throws.
		if (exist(cr, book.ssid)) {
			return false;
		}
		try {
			return cr.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, toBookValues(book)) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		return insertIfNotExist(book, null);
	}

	@Override
	public boolean delete(String ssid) {
		return contentResolver.delete(bookUri(ssid), null, null) > 0;
	}

	@Override
	public boolean deleteAllBooks() {
		return contentResolver.delete(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, null, null) > 0;
	}

	@Override
	public boolean update(Book book) {
		ContentValues cv = toBookValues(book);
		// SSID is removed so the update keeps the row's key and changes only the other columns.
		cv.remove(DbDescription.T_Books.SSID);
		return contentResolver.update(bookUri(book.ssid), cv, null, null) > 0;
	}

	@Override
	public Book get(String ssid, RowMapper<Book> mapper) {
		if (ssid == null) {
			return null;
		}
		// Returns the first row of the result, or null when there is no row.
		return get(contentResolver.query(bookUri(ssid), null, null, null, null), mapper);
	}

	@Override
	public Book getBook(String ssid) {
		return get(ssid, BOOK_INFO_MAPPER);
	}

	@Override
	public boolean exist(String ssid) {
		return exist(contentResolver, ssid);
	}

	private boolean exist(ContentResolver cr, String ssid) {
		if (ssid == null) {
			return false;
		}
		// Projects only SSID, so existence comes from the row count without mapping any row.
		return count(cr.query(bookUri(ssid), new String[] { DbDescription.T_Books.SSID }, null, null, null)) > 0;
	}

	@Override
	public boolean existMd5(String md5) {
		// Maps every matching row with the full mapper, then tests only that the list is not
		// empty.
		return getByMd5(md5).size() > 0;
	}

	@Override
	public boolean existPath(String path) {
		if (path == null) {
			return false;
		}
		// appendPath encodes the path as one segment, so its slashes do not become separate URI
		// segments.
		Uri uri = ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI.buildUpon().appendPath(path).build();
		return count(contentResolver.query(uri, new String[] { DbDescription.T_Books.SSID }, null, null, null)) > 0;
	}

	@Override
	public List<Book> getByMd5(String md5) {
		// A null md5 is appended as an empty segment.
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI, md5 == null ? "" : md5);
		return query(contentResolver.query(uri, null, null, null, null), BOOK_INFO_MAPPER);
	}

	@Override
	public boolean updateMd5(String ssid, String md5) {
		ContentValues cv = new ContentValues();
		cv.put(DbDescription.T_Books.MD5, md5);
		return contentResolver.update(bookUri(ssid), cv, null, null) > 0;
	}

	/**
	 * Closes the cursor in every case and counts a null cursor as 0 rows.
	 */
	private static int count(Cursor cursor) {
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
