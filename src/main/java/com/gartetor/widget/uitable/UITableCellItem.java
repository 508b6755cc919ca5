/*
 * A table item for cells, passing null as UITableItem's one constructor argument.
 */
package com.gartetor.widget.uitable;

public class UITableCellItem extends UITableItem {
	public UITableCellItem() {
		super(null);
	}
}
