/*
 * Holds one header and a list of row items that is created lazily. Row counting includes the
 * header as an extra row, but getItem indexes the items alone, starting at 0.
 */
package com.gartetor.widget.uitable;

import java.util.ArrayList;
import java.util.List;

public class UITableItemGroup<T, H> {
	H header;
	List<T> grougItems = null;

	public UITableItemGroup(H header, List<T> grougItem) {
		super();
		this.header = header;
		this.grougItems = grougItem;
	}

	public H getHeader() {
		return header;
	}

	public void setHeader(H header) {
		this.header = header;
	}

	public List<T> getGrougItem() {
		return grougItems;
	}

	public void setGrougItem(List<T> grougItem) {
		this.grougItems = grougItem;
	}

	public UITableItemGroup(H header) {
		this(header, null);
	}

	/**
	 * Always at least 1: a group with 2 items reports 3 rows.
	 */
	public int getRowCount() {
		int rowCount = grougItems == null ? 0 : grougItems.size();
		rowCount++;// 加上了 header
		return rowCount;
	}

	/**
	 * Creating the list on first add lets groups built without items accept additions.
	 */
	public void add(T t) {
		if (grougItems == null)
			grougItems = new ArrayList<T>();
		grougItems.add(t);
	}

	public void remove(T t) {
		// Removes only the first equal element; a missing item or a null list is ignored.
		if (grougItems != null && grougItems.contains(t))
			grougItems.remove(t);
	}

	public T getItem(int i) {
		T cellItem = null;
		// A null list throws NullPointerException; a negative index or one above the size throws
		// IndexOutOfBoundsException.
		if (grougItems != null && i >= 0 && i < grougItems.size()) {
			cellItem = grougItems.get(i);
		} else {
			if (grougItems == null)
				throw new NullPointerException("grougItems is null ");
			if (i < 0 || i > grougItems.size())
				throw new IndexOutOfBoundsException("the groupItems's size is " + grougItems.size()
						+ ",but your location is " + i);
		}

		return cellItem;
	}

	/**
	 * Clears the list but keeps it, so getRowCount then returns 1.
	 */
	public void removeAllCell() {
		if (grougItems != null)
			grougItems.clear();
	}

	@Override
	public String toString() {
		return "UITableGroup [header=" + header + ", grougItems=" + grougItems + "]";
	}

}
