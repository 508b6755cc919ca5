package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.ArrayList;

/**
 * Implementation of wheel adapter
 */
public class ArrayWheelAdapter implements WheelAdapter {
	
	/**
     * The default items length
     */
    public static final int DEFAULT_LENGTH = -1; 

    // items
    private ArrayList<JourCatalogInfo> items;
    // length
    private int length;
    
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(ArrayList<JourCatalogInfo> items, int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * Contructor
     * @param items the items
     */
    public ArrayWheelAdapter(ArrayList<JourCatalogInfo> items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index).getName().toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
