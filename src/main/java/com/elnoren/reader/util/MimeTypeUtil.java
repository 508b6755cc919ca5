/*
 * Maps a path's last extension, lowercased, to a MIME type through Android's MimeTypeMap, with
 * txt, pdf and epub as fallbacks. For example, book.EPUB looks up epub.
 */
package com.elnoren.reader.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 按文件扩展名得到 MIME 类型
 */
public class MimeTypeUtil {

	public static String getMIMEType(String path) {
		String type = null;
		if (path != null) {
			int dot = path.lastIndexOf('.');
			if (dot >= 0 && dot < path.length() - 1) {
				String ext = path.substring(dot + 1).toLowerCase(Locale.US);
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				if (type == null) {
					if (ext.equals("txt")) {
						type = "text/plain";
					} else if (ext.equals("pdf")) {
						type = "application/pdf";
					} else if (ext.equals("epub")) {
						type = "application/epub+zip";
					}
				}
			}
		}
		return type == null ? "*/*" : type;
	}
}
