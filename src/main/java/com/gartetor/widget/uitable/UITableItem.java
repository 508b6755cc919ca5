/*
 * Base data entry holding a public title that may be null.
 */
package com.gartetor.widget.uitable;

public abstract class UITableItem {
	public String title;

	public UITableItem(String title) {
		this.title = title;
	}

}
