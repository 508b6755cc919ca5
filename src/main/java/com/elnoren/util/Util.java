/*
 * Book file, directory, cover and open-Intent helpers that forward to UtilBookshelf.
 * getExternCoverFile is the only method that works on its own: it looks for a Cover.jpg beside the
 * book file or inside the book's directory.
 */
package com.elnoren.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.document.Book;

import java.io.File;

/**
 * 书籍文件、目录、封面和打开书籍的Intent(与 UtilBookshelf 同一套规则：主目录/ssid/ssid.扩展名)
 */
public class Util {

	/**
	 * Builds the open Intent through UtilBookshelf with its default home folder, forwarding quiet
	 * unchanged.
	 */
	public static Intent getOpenIntent(boolean quiet, Context context, Book book) {
		return UtilBookshelf.getOpenIntent(quiet, context, book);
	}

	/**
	 * Overloads taking homeFolder pass that base folder on; the others leave the choice of folder
	 * to UtilBookshelf.
	 */
	public static Intent getOpenIntent(File homeFolder, boolean quiet, Context context, Book book) {
		return UtilBookshelf.getOpenIntent(homeFolder, quiet, context, book);
	}

	public static File getBookFile(Book book) {
		return UtilBookshelf.getBookFile(book);
	}

	public static File getBookFile(File homeFolder, Book book) {
		return UtilBookshelf.getBookFile(homeFolder, book);
	}

	/**
	 * Builds the book path from the ssid and type code alone, so no Book object is needed.
	 */
	public static File getBookFile(File homeFolder, String ssid, int bookType) {
		return UtilBookshelf.getBookFile(homeFolder, ssid, bookType);
	}

	public static File getCoverFile(Book book) {
		return UtilBookshelf.getCoverFile(book);
	}

	public static File getCoverFile(String ssid) {
		return UtilBookshelf.getCoverFile(ssid);
	}

	public static File getBookDirectory(Book book) {
		return UtilBookshelf.getBookDirectory(book);
	}

	public static File getBookDirectory(String ssid) {
		return UtilBookshelf.getBookDirectory(ssid);
	}

	/**
	 * The inverse lookup: UtilBookshelf derives the ssid from an existing book file's path.
	 */
	public static String getBookSsid(File bookFile) {
		return UtilBookshelf.getBookSsid(bookFile);
	}

	/**
	 * 书籍自带的封面：书籍文件所在目录(PDG书籍为书籍目录)下的 Cover.jpg
	 */
	public static File getExternCoverFile(String bookPath) {
		// isDirectory checks the file system, so a path that does not exist is treated as a file
		// and its parent is used. "/sd/books/a.pdf" gives "/sd/books/Cover.jpg", and the directory
		// "/sd/books/123" gives "/sd/books/123/Cover.jpg".
		File bookFile = new File(bookPath);
		File dir = bookFile.isDirectory() ? bookFile : bookFile.getParentFile();
		// A bare relative name such as "a.pdf" has no parent, so the result is null. A non-null
		// result may not exist on disk.
		return dir == null ? null : new File(dir, "Cover.jpg");
	}
}
