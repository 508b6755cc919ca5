/*
 * Reads a GBK-encoded INI file completely in the constructor into a map from section name to a
 * Properties of its keys. getValue then only does lookups, and the file is not read again.
 */
package com.elnoren.bookshelf.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 读取 INI 文件(GBK 编码，如PDG书籍的 bookinfo.dat)：[节] 下的 名=值
 */
public class IniReader {

	private final HashMap<String, Properties> sections = new HashMap<String, Properties>();

	public IniReader(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "GBK"));
		try {
			Properties current = null;
			String line;
			// Lines before the first section header and lines with no '=' after the first
			// character are skipped. The split is at the first '=', so "a=b=c" gives key "a" and
			// value "b=c".
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A repeated section name replaces the earlier section entirely instead of merging
				// with it.
				if (line.matches("\\[.*\\]")) {
					current = new Properties();
					sections.put(line.substring(1, line.length() - 1).trim(), current);
				} else if (current != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					current.setProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public String getValue(String section, String name) {
		Properties p = sections.get(section);
		// Gives null when either the section or the key is absent.
		return p == null ? null : p.getProperty(name);
	}
}
