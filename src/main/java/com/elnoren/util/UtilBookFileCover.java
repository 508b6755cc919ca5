/*
 * Cover-file lookups by Book or by ssid that forward to UtilBookshelf.
 */
package com.elnoren.util;

import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.document.Book;

import java.io.File;

/**
 * 书籍封面文件：主目录/ssid/Cover.jpg
 */
public class UtilBookFileCover {

	/**
	 * Both overloads return the File without checking whether the cover exists.
	 */
	public static File getCoverFile(Book book) {
		return UtilBookshelf.getCoverFile(book);
	}

	public static File getCoverFile(String ssid) {
		return UtilBookshelf.getCoverFile(ssid);
	}
}
