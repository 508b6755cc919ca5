/*
 * Adds a public numeric id and description to the shared book fields.
 */
package com.gartetor.bookstore.document;

/**
 * 书城推荐中的图书系列
 */
public class SeriesBookInfo extends BaseBookInfo {

	private static final long serialVersionUID = 1L;

	public int id;
	public String description;
}
