/*
 * Plain data holder for one book group: its id, name, description, image and list of books.
 */
package com.gartetor.bookstore.document;

import java.util.List;

public class HotBookInfo {
	public int cataId;
	public String name;
	public String description;
	public String image;
	public List<BaseBookInfo> bookList;

}
