package com.gartetor.scholarship.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets maximum item length.
     * @return the maximum length
     */
    int getMaximumLength();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
}
