/*
 * Static helpers that write a byte array to a file and read a whole file back into memory; both
 * print I/O errors instead of throwing them.
 */
package com.elnoren.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Missing parent directories are created first.
	 */
	public static void saveFile(File saveFile, byte[] data) {
		File dir = saveFile.getParentFile();
		if (dir != null && !dir.exists()) { // 判断目录是否存在
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the path is not a regular file or reading fails; the buffer is sized from
	 * file.length().
	 */
	public static byte[] readFile(File file) {
		byte[] data = null;
		FileInputStream fis = null;
		if (file.isFile()) {
			data = new byte[(int)file.length()];
			try {
				fis = new FileInputStream(file);
				fis.read(data);
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}
}
