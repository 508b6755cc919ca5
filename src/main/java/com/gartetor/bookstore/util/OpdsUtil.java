/*
 * Keeps the root and directory of the last address given to setPath in static fields shared by the
 * whole process. It also offers predicates that classify a Link by substring tests on its rel or
 * type.
 */
package com.gartetor.bookstore.util;

import java.net.URI;

/**
 * OPDS解析用到的地址和link判断。当前地址由IReader.setPath设置，相对地址据此补全
 */
public class OpdsUtil {

	private static String rootPath = "";
	private static String prePath = "";

	/**
	 * 记下当前读取的地址：根地址(协议://主机[:端口])和所在目录
	 */
	static void setPath(String path) {
		if (path == null) {
			return;
		}
		try {
			URI uri = URI.create(path);
			String root = uri.getScheme() + "://" + uri.getRawAuthority();
			rootPath = root;
			String p = uri.getRawPath();
			// An empty path leaves prePath equal to root; otherwise the last segment is dropped,
			// so path "/a/b.xml" adds "/a" and path "/" adds nothing.
			if (p == null || p.length() == 0) {
				prePath = root;
			} else {
				prePath = root + p.substring(0, p.lastIndexOf('/'));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRootPath() {
		return rootPath;
	}

	public static String getprepath() {
		return prePath;
	}

	/**
	 * This test and the ones below use contains, so a type such as
	 * "application/atom+xml;profile=opds-catalog" still counts as a catalog; the field tested must
	 * not be null.
	 */
	public static boolean isRelateLink(Link link) {
		return link.linkrel.contains("related");
	}

	public static boolean iscoverlink(Link link) {
		return link.linkrel.contains("http://opds-spec.org/image") || link.linkrel.contains("http://opds-spec.org/cover")
				|| link.linkrel.contains("cover-image");
	}

	public static boolean isepubBookLink(Link link) {
		return link.linktype.contains("application/epub+zip");
	}

	public static boolean ispdfBookLink(Link link) {
		return link.linktype.contains("application/pdf");
	}

	public static boolean isTxtBookLink(Link link) {
		return link.linktype.contains("text/plain");
	}

	public static boolean iscatlaglink(Link link) {
		return link.linktype.contains("application/atom+xml");
	}

	public static boolean isRegistlink(Link link) {
		return link.linkrel.contains("register");
	}
}
