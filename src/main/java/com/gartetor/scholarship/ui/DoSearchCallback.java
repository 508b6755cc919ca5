/*
 * Passes a search keyword to whoever runs the search.
 */
package com.gartetor.scholarship.ui;

public interface DoSearchCallback {
	public void doSearch(String keyword);
}
