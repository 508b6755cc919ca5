/*
 * Mutable holder for one OPDS link. Its fields are package-private so OpdsUtil can read linkrel
 * and linktype directly, and linkrel has no getter. The three-argument constructor leaves title
 * null.
 */
package com.gartetor.bookstore.util;

/**
 * OPDS(Atom)中的一个link：地址、类型、关系、标题
 */
public class Link {

	String linkhref;
	String linktype;
	String linkrel;
	String title;

	public Link() {
	}

	public Link(String linkhref, String linktype, String linkrel) {
		this.linkhref = linkhref;
		this.linktype = linktype;
		this.linkrel = linkrel;
	}

	public String getLinkhref() {
		return linkhref;
	}

	public void setLinkhref(String linkhref) {
		this.linkhref = linkhref;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public void setLinkrel(String linkrel) {
		this.linkrel = linkrel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
