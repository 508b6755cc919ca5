/*
 * Holds one table entry's coordinates, fixed in the constructor and read back through getters; a
 * header is told apart from a cell only by its row value.
 */
package com.gartetor.widget.uitable;

/**
 * 表格中一项的位置：在列表中的位置、所在组、组内行号（-1 为组头），以及组数、该组行数（含组头）。
 */
public class IndexPath {
	private final int position;
	private final int group;
	private final int row;
	private final int groupCount;
	private final int rowsCount;

	public IndexPath(int position, int group, int row, int groupCount, int rowsCount) {
		this.position = position;
		this.group = group;
		this.row = row;
		this.groupCount = groupCount;
		this.rowsCount = rowsCount;
	}

	public boolean isHeader() {
		return row == -1;
	}

	public int getPosition() {
		return position;
	}

	public int getGroup() {
		return group;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Per the class note this counts the header as well, so a group with three cells reports 4.
	 */
	public int getRowsCount() {
		return rowsCount;
	}

}
