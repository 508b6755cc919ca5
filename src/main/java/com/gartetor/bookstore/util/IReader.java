/*
 * Parses one OPDS page per read call and keeps the results for the getters. Each call makes a new
 * OpdsXmlHandler, parses the stream with a namespace-aware SAX parser and closes the stream. It
 * then copies out the entries, next link, title and search address. setPath also sets the static
 * base address in OpdsUtil, which every reader shares.
 */
package com.gartetor.bookstore.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 读取一页OPDS目录：用OpdsXmlHandler(按localName匹配，所以解析器要支持命名空间)解析，
 * 得到书目、下一页和搜索地址
 */
public class IReader {

	protected String path;
	private List<Entry> entrys = new ArrayList<Entry>();
	private String searchUrl;
	private Link nextLink;
	private String title = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		OpdsUtil.setPath(path);
	}

	public void read(InputStream in, boolean isFirst) {
		OpdsXmlHandler handler = new OpdsXmlHandler(isFirst);
		nextLink = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		entrys = handler.getEntrys() == null ? new ArrayList<Entry>() : handler.getEntrys();
		nextLink = handler.getNextlink();
		title = handler.getXml_title().trim();
		// A page without a search link keeps the address from an earlier read. Example:
		// "q={searchTerms}&x=5%" becomes "q=%s&x=5%%", and String.format with "cat" then gives
		// "q=cat&x=5%".
		if (handler.getSearchUrl() != null) {
			// OpenSearch的{searchTerms}换成%s，调用者用String.format填入关键字
			searchUrl = handler.getSearchUrl().replace("%", "%%").replace("{searchTerms}", "%s");
		}
	}

	public List<Entry> getEntrys() {
		return entrys;
	}

	/**
	 * 搜索地址(关键字处为%s)，还没读到搜索link时为null
	 */
	public String getSearchUrl() {
		return searchUrl;
	}

	public Link getNextLink() {
		return nextLink;
	}

	public String getTitle() {
		return title;
	}
}
