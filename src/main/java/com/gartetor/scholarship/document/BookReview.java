/*
 * Read-only review: a user id, a user name and the review text, each exposed through a getter
 * only.
 */
package com.gartetor.scholarship.document;

/**
 * 书评
 */
public class BookReview {

	private int userId;
	private String username;
	private String detail;

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getDetail() {
		return detail;
	}
}
