/*
 * Static helpers for copying, deleting and naming files; each reports failure through its return
 * value instead of throwing.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作：复制、删除文件或目录、取扩展名
 */
public class FileManager {

	/**
	 * 把文件复制到目录下，目录不存在时创建
	 * 
	 * @return 是否复制成功
	 */
	public static boolean copyFile(File srcFile, File destDir, String newName) {
		// Returns false for a missing or non-file source, a null target or a directory that cannot
		// be created; an existing file with the new name is overwritten.
		if (srcFile == null || !srcFile.isFile() || destDir == null) {
			return false;
		}
		if (!destDir.exists() && !destDir.mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(new File(destDir, newName));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even after a failed copy; a close failure is only printed
			// and does not change the returned result.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除一个文件 */
	public static boolean delFile(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/** 删除目录及其中的所有文件 */
	public static boolean delDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		// Children are removed first because a non-empty directory cannot be deleted; their
		// failures are ignored, so the result only says whether the top directory went away.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					delDir(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/** 文件扩展名(小写，不含点)，没有时返回 null */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		int index = fileName.lastIndexOf('.');
		// "Book.TXT" gives "txt"; a name with no dot or ending in a dot gives null.
		if (index < 0 || index == fileName.length() - 1) {
			return null;
		}
		return fileName.substring(index + 1).toLowerCase();
	}
}
