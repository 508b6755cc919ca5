/*
 * Decides which entries a file browser lists as importable books. It accepts every directory and
 * matches files by a lower-cased extension on the absolute path, so "A.EPUB" counts as epub. The
 * static helpers test single extensions and count the .pdg files inside a directory.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

/**
 * 
 *@function
 *	过滤支持的图书类型
 */
class BookFilter implements FileFilter{

	@Override
	public boolean accept(File pathname) {
		boolean rightType = false;
		if(pathname.isFile()){
			rightType = isPdzFile(pathname) || isEpubFile(pathname)
						|| isPdfFile(pathname);
			// The txt check runs after the first test and replaces its result, so a txt file needs
			// more than 51,200 bytes: exactly 51,200 is rejected and 51,201 is accepted.
			if(isTxtFile(pathname)){
				long size = pathname.length();
				rightType = size > 50 * 1024 ? true : false;
			}
			// ".pdzx" does not end with ".pdz", so it needs a separate test.
			if(isPdzxFile(pathname)){
				rightType = true;
			}
		}else if(pathname.isDirectory()){
			// Accepting directories lets the browser descend into them.
			rightType = true;
		}
		return rightType;
	}
	
	
	public static boolean isEpubFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".epub");
	}

	public static boolean isTxtFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".txt");
	}

	public static boolean isPdzFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdz");
	}

	public static boolean isPdzxFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdzx");
	}
	
	public static boolean isPdfFile(File file){
		return file.getAbsolutePath().toLowerCase().endsWith(".pdf");
	}

	public static boolean isContainPdgFile(File dirFile) {
		return getPdgFileCount(dirFile) > 0;
	}
	
	public static int getPdgFileCount(File file) {
		FileFilter pdgFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile()
						&& pathname.getAbsolutePath().toLowerCase()
								.endsWith(".pdg");
			}
		};
		File[] files = file.listFiles(pdgFileFilter);
		// listFiles returns null when the path is not a readable directory, which counts as zero.
		return files == null ? 0 : files.length;
	}
}
