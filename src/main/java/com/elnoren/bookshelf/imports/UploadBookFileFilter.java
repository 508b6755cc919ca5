/*
 * Accepts directories and, below 50 MB, EPUB, PDZX and PDF files, plus TXT files over 50 KB
 * (51,200 bytes), for the book upload scan.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

public class UploadBookFileFilter implements FileFilter {
	private long MaxFileLength = 50 * 1024 * 1024; 

	@Override
	public boolean accept(File pathname) {
		if (pathname.isFile() && pathname.length() < MaxFileLength) {
			// A TXT file of exactly 51,200 bytes is rejected.
			return BookFilter.isEpubFile(pathname) || BookFilter.isPdzxFile(pathname) || BookFilter.isPdfFile(pathname) || (BookFilter.isTxtFile(pathname)&&pathname.length() > 50 * 1024 );
		} else {
			return pathname.isDirectory();
		}
	}


}
