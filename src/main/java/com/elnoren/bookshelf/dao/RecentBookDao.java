/*
 * Reads and writes recent-book rows through the ContentResolver using RecentProviderModel URIs,
 * and turns cursors into Book objects with a RowMapper. insertOrUpdate first asks bookDao whether
 * the book exists, then uses get to choose between inserting with fresh timestamps and updating
 * the stored row. The delete methods and insertOrUpdate catch any exception from the resolver and
 * report it as false, and get reports it as null. getLocalRecentBooks filters and caps the list
 * from getAllRecentBook.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

@Singleton
public class RecentBookDao extends SqliteSupport implements IRecentBookDao {
	@Inject
	IBookDao bookDao;
	@Inject
	protected ContentResolver contentResolver;
	private static final String TAG=RecentBookDao.class.getSimpleName();
	/**
	 * Column indexes are looked up once, on the first row ever mapped, with Integer.MAX_VALUE
	 * marking that this has not happened yet. The mapper is a shared static, so every cursor it
	 * reads must hold these columns at the same positions.
	 */
	public final static RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {

		private int index_ssid = Integer.MAX_VALUE;
		private int index_bookType;
		private int index_bookPath;
		private int index_title;
		private int index_author;
		private int index_pageNum;
		private int index_pageNo;
		private int index_fromtype;
		private int index_extInfo;

		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			if (index_ssid == Integer.MAX_VALUE) {
				index_ssid = cursor.getColumnIndex("_id");
				index_bookType = cursor.getColumnIndex("bookType");
				index_bookPath = cursor.getColumnIndex("bookPath");
				index_title = cursor.getColumnIndex("title");
				index_author = cursor.getColumnIndex("author");
				index_pageNum = cursor.getColumnIndex("pageNum");
				index_pageNo = cursor.getColumnIndex("pageNo");
				index_fromtype=cursor.getColumnIndex("fromType");
				index_extInfo=cursor.getColumnIndex("extInfo");
			}
			Book book = new Book();
			book.ssid = cursor.getString(index_ssid);
			book.bookType = cursor.getInt(index_bookType);
			book.bookPath = cursor.getString(index_bookPath);// /sdcard/b.pdf
			book.title = cursor.getString(index_title);
			book.author = cursor.getString(index_author);
			book.pageNum = cursor.getInt(index_pageNum);
			book.pageNo = cursor.getInt(index_pageNo);
			book.fromType=cursor.getInt(index_fromtype);
			book.extInfo=cursor.getString(index_extInfo);
			return book;
		}
	};

	@Override
	public boolean deleteAllRecentBook() {
		boolean result = true;
		try {
			contentResolver.delete(RecentProviderModel.RECENT_BOOKS_URI, null, null);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public boolean delete(String ssid) {
		boolean result = true;
		try {
			contentResolver.delete(Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI,
					"" + ssid), "ssid=?", new String[] { ssid + "" });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public boolean insertOrUpdate(Book book) {
		boolean result = true;
		
		Log.v(TAG, "----insertOrUpdate----");
		if (!bookDao.exist(book.ssid)) {
			Log.v(TAG, "------!bookDao.exist(book--");
			// This throw sits outside the try below, so a missing book reaches the caller as an
			// exception rather than a false result.
			throw new IllegalArgumentException("No such book! (ssid="+ book.ssid + ")");
		}
		try {
			Log.v(TAG, "-----BOOK_SIMPLE_INFO_MAPPER---");
			Book selectBook = get(book.getSsid(), BOOK_SIMPLE_INFO_MAPPER);
			// get returns null both for a missing row and for a failed query, and either case
			// leads to an insert.
			if (selectBook == null) {
				Log.v(TAG, "-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
				book.setInsertTime(System.currentTimeMillis());
				// A new row starts with updateTime equal to insertTime; later calls move only
				// updateTime.
				book.setUpdateTime(book.getInsertTime());
				contentResolver.insert(RecentProviderModel.RECENT_BOOKS_URI, changeBook2Values(book));
			} else {
				Log.v(TAG, "----(selectBook!!=null)---");
				book.setUpdateTime(System.currentTimeMillis());
				contentResolver.update(RecentProviderModel.RECENT_BOOKS_URI,
						changeBook2Values(book), "ssid=?", new String[] { book.ssid + "" });
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public List<Book> getAllRecentBook(RowMapper<Book> mapper) {
		Cursor cursor = contentResolver.query(RecentProviderModel.RECENT_BOOKS_URI, null, null,
				null, null);
		return query(cursor, mapper);
	}

	@Override
	public List<Book> getRecentBooks(int top, RowMapper<Book> mapper) {
		Cursor cursor = contentResolver.query(
				Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI_TOP, top + ""), null,
				null, null, null);
		return query(cursor, mapper);
	}

	@Override
	public Book get(String ssid, RowMapper<Book> mapper) {
		Book book = null;
		try {
			Cursor cursor = contentResolver.query(
					Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI, ssid + ""), null,
					"ssid=?", new String[] { ssid + "" }, null);
			book = get(cursor, mapper);
		} catch (Exception e) {

		}
		return book;
	}

	private ContentValues changeBook2Values(Book book) {
		// Only these columns are written; title, author, path and page count are not written from
		// here.
		ContentValues cv = new ContentValues();
		cv.put("ssid", book.getSsid());
		cv.put("pageType", book.pageType);
		cv.put("pageNo", book.pageNo);
		cv.put("fromType", book.fromType);
		cv.put("extInfo", book.extInfo);
		cv.put("insertTime", book.insertTime);
		cv.put("updateTime", book.updateTime);
		return cv;
	}

	// Recent books without those of fromType 1, at most 8
	@Override
	public List<Book> getLocalRecentBooks(RowMapper<Book> mapper) {
		List<Book> recentList = getAllRecentBook(mapper);
		
		if(recentList.size()==0){
			return recentList;
		}else{
			// The i-- after a removal revisits the index that the next book slid into, so
			// consecutive fromType 1 books are all removed. Example: 12 books with 2 of fromType 1
			// leave 10, which are then cut to the first 8.
			for(int i=0;i<recentList.size();i++){
				if(recentList.get(i).fromType == 1){
					recentList.remove(recentList.get(i));
					i--;
				}
			}
			if(recentList.size()>8){
				// subList returns a view backed by the mapped list, not a copy.
				recentList=recentList.subList(0, 8);
			}
			
			return recentList;
		}
	}

	@Override
	public boolean updatePageNum(String ssid, int pageNo) {
		
		return false;
	}

	

}
