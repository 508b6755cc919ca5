/*
 * Keeps library settings in private SharedPreferences files and seeds or removes default library
 * rows through SqliteLibraryDao. The MD5 of a library's main URL is the row key, both when seeding
 * and when deleting. Several checks are one-shot flags: the first call records the flag and
 * returns false, and later calls return true. Seeding has its own completion flag and repeats
 * until all three inserts succeed in one run.
 */
package com.gartetor.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.dao.SqliteLibraryDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

public class OpdsLibrariesManager {
	public static final String OPDS_SHUCANG_URL = "http://www.shucang.org/s";
	public static String OPDS_LIBRARIES = "书仓";
	private static String SHUCANGFILENAME = "opds_libraries_info";
	public static final String OPDS_SHUKU_URL = "http://epub.reader.example/lucicat.php";
	public static final String OPDS_SHUKU2_URL = "http://epubrss.library.example/lucicat.php";
	public static String TITLE = "title", SUMMARY = "summary",
			LINKHERF = "linkherf";
	public static String INDEX = "index", COUNT = "count", ISREADED = "isreaded";
	public static String IS_BELVORO_ADDED = "isBelvoroAdded";
	public static String IS_BELVORO_RSS_ADDED = "isBelvoroRssAdded";
	public static String IS_FEEDBOOKS_DELETED = "isFeedBooksDeleted";

	/**
	 * The number formatted into each category URL equals the tag getLibType returns for that URL:
	 * 1, 3 and 2 here.
	 */
	public static final String SHUKU_URL = String.format(
			BookWebInterfaces.BOOK_STORE_CATEGORY, "1");
	public static final String SHUYUAN_URL = String.format(
			BookWebInterfaces.BOOK_STORE_CATEGORY, "3");
	public static final String SHUSHIJIE_URL = String.format(
			BookWebInterfaces.BOOK_STORE_CATEGORY, "2");

	/**
	 * 保存书仓的数据
	 */
	public static void saveOpdsLibrary(Context context, int index,
			String title, String summary, String linkherf) {
		// Keys are the base names with the index appended, so index 2 writes "index2", "title2",
		// "summary2" and "linkherf2". COUNT grows by one on every call, even when the same index
		// is saved again.
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME,
				Context.MODE_PRIVATE);
		sp.edit()
				.putInt(new StringBuilder(String.valueOf(INDEX)).append(index)
						.toString(), index)
				.putString(
						new StringBuilder(String.valueOf(TITLE)).append(index)
								.toString(), title)
				.putString(
						new StringBuilder(String.valueOf(SUMMARY))
								.append(index).toString(), summary)
				.putString(
						new StringBuilder(String.valueOf(LINKHERF))
								.append(index).toString(), linkherf)
				.putInt(COUNT, (sp.getInt(COUNT, 0) + 1)).commit();

	}

	/**
	 * Works as test-and-set. The first call stores 1 under ISREADED and returns false, and later
	 * calls return true. A stored value other than 0 or 1 returns false and writes nothing. The
	 * three methods below follow the same pattern, each with its own key.
	 */
	public static boolean isOpdsLibraryiesLoaded(Context context) {
		boolean isReaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME,
				Context.MODE_PRIVATE);
		if (sp.getInt(ISREADED, 0) == 0) {
			sp.edit().putInt(ISREADED, 1).commit();
		} else if (sp.getInt(ISREADED, 0) == 1) {
			isReaded = true;
		}
		return isReaded;
	}

	public static boolean isSuperLibraryLoaded(Context context) {
		boolean isAdded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME,
				Context.MODE_PRIVATE);
		if (sp.getInt(IS_BELVORO_ADDED, 0) == 0) {
			sp.edit().putInt(IS_BELVORO_ADDED, 1).commit();
		} else if (sp.getInt(IS_BELVORO_ADDED, 0) == 1) {
			isAdded = true;
		}
		return isAdded;
	}

	public static boolean isSuperLibraryRssLoaded(Context context) {
		boolean isAdded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME,
				Context.MODE_PRIVATE);
		if (sp.getInt(IS_BELVORO_RSS_ADDED, 0) == 0) {
			sp.edit().putInt(IS_BELVORO_RSS_ADDED, 1).commit();
		} else if (sp.getInt(IS_BELVORO_RSS_ADDED, 0) == 1) {
			isAdded = true;
		}
		return isAdded;
	}

	public static boolean isFeedBooksDeleted(Context context) {
		boolean isdeleted = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME,
				Context.MODE_PRIVATE);
		if (sp.getInt(IS_FEEDBOOKS_DELETED, 0) == 0) {
			sp.edit().putInt(IS_FEEDBOOKS_DELETED, 1).commit();
		} else if (sp.getInt(IS_FEEDBOOKS_DELETED, 0) == 1) {
			isdeleted = true;
		}
		return isdeleted;
	}

	public static void initOpdsLibraryData(Context context,
			SqliteLibraryDao libraryDao) {
		boolean success2;
		boolean success1;
		boolean success0;
		// The completion flag lives in its own preferences file, separate from the one used by the
		// flags above.
		SharedPreferences insertDefulat = context.getSharedPreferences(
				"insertDefulat", Context.MODE_PRIVATE);
		boolean isInsertDone = insertDefulat.getBoolean("isInsertDone", false);
		// Each entry pairs its category URL with a search URL. The search URL is
		// BOOK_STORE_KEY_SEARCH_PRE formatted with the same number, followed by
		// BOOK_STORE_KEY_SEARCH_END.
		if (!isInsertDone) {
			final String searchUrl0 = String.format(
					BookWebInterfaces.BOOK_STORE_KEY_SEARCH_PRE, "2");
			String serchUrl = searchUrl0
					+ BookWebInterfaces.BOOK_STORE_KEY_SEARCH_END;
			OpdsLibraryInfo libraryInfo0 = new OpdsLibraryInfo("书世界", "",
					SHUSHIJIE_URL, Md5Util.strToMd5(SHUSHIJIE_URL),
					serchUrl, 0);
			// Orders 4, 3 and 2 go to the entries in the order they are inserted.
			libraryInfo0.setOrder(4);
			success0 = libraryDao.insertOrUpdate(libraryInfo0);

			final String searchUrl1 = String.format(
					BookWebInterfaces.BOOK_STORE_KEY_SEARCH_PRE, "1");
			String serchUrl1 = searchUrl1
					+ BookWebInterfaces.BOOK_STORE_KEY_SEARCH_END;
			OpdsLibraryInfo libraryInfo1 = new OpdsLibraryInfo("书库", "",
					SHUKU_URL, Md5Util.strToMd5(SHUKU_URL), serchUrl1, 0);
			libraryInfo1.setOrder(3);
			success1 = libraryDao.insertOrUpdate(libraryInfo1);

			final String searchUrl2 = String.format(
					BookWebInterfaces.BOOK_STORE_KEY_SEARCH_PRE, "3");
			String serchUrl2 = searchUrl2
					+ BookWebInterfaces.BOOK_STORE_KEY_SEARCH_END;
			OpdsLibraryInfo libraryInfo2 = new OpdsLibraryInfo("爱看书苑", "",
					SHUYUAN_URL, Md5Util.strToMd5(SHUYUAN_URL), serchUrl2,
					0);
			libraryInfo2.setOrder(2);
			success2 = libraryDao.insertOrUpdate(libraryInfo2);
			// If any insert reports failure the flag stays unset, and the next call runs all three
			// insertOrUpdate calls again.
			if (success0 && success1 && success2) {
				insertDefulat.edit().putBoolean("isInsertDone", true).commit();
			}
		}
	}

	/**
	 * 删除默认书库的数据
	 */
	public static void deleteDefaultLib(SqliteLibraryDao libraryDao) {
		// Existence is checked before each delete, so when neither row is present nothing happens.
		if (libraryDao.exist(Md5Util
				.strToMd5(OpdsLibrariesManager.OPDS_SHUKU2_URL))) {
			libraryDao.delete(Md5Util
					.strToMd5(OpdsLibrariesManager.OPDS_SHUKU2_URL));
		}
		if (libraryDao.exist(Md5Util
				.strToMd5(OpdsLibrariesManager.OPDS_SHUKU_URL))) {
			libraryDao.delete(Md5Util
					.strToMd5(OpdsLibrariesManager.OPDS_SHUKU_URL));
		}
	}

	/**
	 * 书库类型：书库 1，书世界 2，爱看书苑 3，其他 -1
	 */
	public static int getLibType(OpdsLibraryInfo opdsLibraryInfo) {
		// Matching compares exact main URL strings, so a null argument or any other URL yields -1.
		int tag = -1;
		if (opdsLibraryInfo != null) {
			if (opdsLibraryInfo.getMainUrl().equals(SHUSHIJIE_URL)) {
				tag = 2;
			} else if (opdsLibraryInfo.getMainUrl().equals(SHUKU_URL)) {
				tag = 1;
			} else if (opdsLibraryInfo.getMainUrl().equals(SHUYUAN_URL)) {
				tag = 3;
			}
		}
		return tag;
	}
}
