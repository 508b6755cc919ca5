package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.ArrayList;

public class IntegerWheelAdapter implements WheelAdapter {

	// Default length
	public static final int DEFAULT_LENGTH = -1;
	
	// Values
	private ArrayList<Integer> items;
	
	// Offset
	private int offset = 0;

	// Max length
	private int length;

	/**
	 * Constructor
	 * @param items the wheel values
	 * @param length the maximum item length
	 */
	public IntegerWheelAdapter(ArrayList<Integer> items, int length) {
		this.items = items;
		this.length = length;
		this.offset = 0;
	}

	/**
	 * Constructor
	 * @param items the wheel values
	 */
	public IntegerWheelAdapter(ArrayList<Integer> items) {
		this(items, DEFAULT_LENGTH);
	}
	
	// Items are shown in reverse order, shifted by the offset
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			int value = items.get(items.size() - index - 1) + offset;
			return Integer.valueOf(value).toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.size();
	}

	public int getMaximumLength() {
		return length;
	}
	
	public ArrayList<Integer> getItems() {
		return this.items;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
