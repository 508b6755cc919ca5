/*
 * Loads the asset searchlinks.ini, decoded as GB2312, into one Properties per [section]. Lines are
 * parsed one at a time, and "current" holds the section that key=value lines go into. Section
 * names are also kept in the order they appear.
 */
package com.elnoren.reader.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

public class ExternWenParser {
	/**
	 * A repeated section name replaces the earlier map entry but is listed twice in linknames.
	 */
	protected HashMap<String, Properties> sections = new HashMap<String, Properties>();
	protected LinkedList<String> linknames = new LinkedList<String>();
	private transient Properties current;
	private transient String currentSecion;

	public ExternWenParser(Context mContext) throws IOException {
		Charset charset = Charset.forName("gb2312");

		InputStream in = mContext.getAssets().open("searchlinks.ini");
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			read(reader);
			reader.close();
		}
	}

	protected void read(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			parseLine(line);
		}
	}

	protected void parseLine(String line) {
		line = line.trim();
		// Lines are trimmed first, so a header may be indented; other lines without '=' are
		// ignored.
		if (line.matches("\\[.*\\]")) {
			currentSecion = line.replaceFirst("\\[(.*)\\]", "$1");
			current = new Properties();
			sections.put(currentSecion, current);
			linknames.offer(currentSecion);
		} else if (line.matches(".*=.*")) {
			// Keys before the first header are dropped. The split is at the first '=', and the
			// parts are not trimmed: "a = b" gives name "a " and value " b".
			if (current != null) {
				int i = line.indexOf('=');
				String name = line.substring(0, i);
				String value = line.substring(i + 1);
				current.setProperty(name, value);
			}
		}
	}

	public String getValue(String section, String name) {
		Properties p = sections.get(section);
		if (p == null)
			return null;
		return p.getProperty(name);
	}

	public int getSectionCount() {
		return sections.size();
	}

	public LinkedList<String> getSections() {
		// Returns the live list, not a copy.
		return linknames;
	}
}
