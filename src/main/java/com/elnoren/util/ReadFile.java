/*
 * Keeps a list of name/href pairs that mirrors a GB2312 text file of "name=href" lines. readfile
 * fills the list from the file through parseLine, writefile appends one pair to the file, and
 * rewtite rebuilds the whole file from the list. The reader and writer fields hold the most
 * recently opened streams, which close releases.
 */
package com.elnoren.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadFile {
	private List<Map<String,String>> allres;
	private File file;
	private final String TAG = "System.out";
	private BufferedReader reader = null;
	private BufferedWriter writer = null;

	public ReadFile(String filename) {
		allres = new ArrayList<Map<String,String>>();
		file = new File(filename);
	}

	public List<Map<String,String>> getAllres() {
		return allres;
	}

	public void setAllres(List<Map<String,String>> allres) {
		this.allres = allres;
	}

	public void readfile() {

		// Clearing first makes a repeat call replace the list rather than add duplicate entries.
		allres.clear();

		try {
			Charset charset = Charset.forName("gb2312");
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), charset));
			if (reader != null) {
				String items = "";
				while ((items = reader.readLine()) != null) {
					parseLine(items);
				}

			} else {
				Log.v(TAG, "reader 为空");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	protected void parseLine(String items) {
		Map<String,String> res = new HashMap<String,String>();
		String trimstring = items.trim();
		int breakpoint = trimstring.indexOf("=");
		// Only the first '=' splits the line, so "a=b=c" yields name "a" and href "b=c"; a result
		// of -1 (no '=') or 0 (empty name) skips the line.
		if (breakpoint > 0) {
			String name = trimstring.substring(0,breakpoint);
			String href = trimstring.substring(breakpoint+1);
			if (name != null && href != null) {
				res.put("resname", name);
				res.put("reshref", href);
				allres.add(res);
			}
		}

	}

	public boolean writefile(String name, String href) {
		boolean isfinished = true;
		try {
			OutputStreamWriter write = new OutputStreamWriter(
					new FileOutputStream(file, true), "gb2312");
			writer = new BufferedWriter(write);
			// The separator is written only when the list holds entries, which relies on readfile
			// having loaded the file's current contents.
			if (!allres.isEmpty()) {
				write.append("\r\n");
			}
			writer.append(name + "=" + href);
			writer.flush();

		} catch (IOException e) {
			isfinished = false;
			e.printStackTrace();
		}
		return isfinished;

	}

	public void close() {
		try {
			if (reader != null) reader.close();
			if (writer != null) writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void before_rewrite() {

		// Opening with append set to false truncates the file even when the list is empty.
		try {
			OutputStreamWriter write = new OutputStreamWriter(
					new FileOutputStream(file, false), "gb2312");
			writer = new BufferedWriter(write);
			// The first entry is written with no leading line break, so each later entry can be
			// prefixed with "\r\n" and the file ends without a trailing break.
			if (!allres.isEmpty()) {
				String name = allres.get(0).get("resname").trim();
				String href = allres.get(0).get("reshref").trim();
				String firstnote = name + "=" + href;
				writer.write(firstnote);
				writer.flush();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void rewtite() {
		before_rewrite();
		try {
			OutputStreamWriter write = new OutputStreamWriter(
					new FileOutputStream(file, true), "gb2312");
			writer = new BufferedWriter(write);
			// Starts at index 1 because before_rewrite has already written entry 0 to the freshly
			// truncated file.
			for (int i = 1; i < allres.size(); i++) {

				writer.append("\r\n");
				String na = allres.get(i).get("resname").trim();
				String ref = allres.get(i).get("reshref").trim();
				writer.append(na + "=" + ref);

			}
			writer.flush();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
