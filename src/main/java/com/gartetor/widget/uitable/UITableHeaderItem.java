/*
 * Header entry for a group; the no-argument form leaves the title null.
 */
package com.gartetor.widget.uitable;

public class UITableHeaderItem extends UITableItem {
    public UITableHeaderItem() {
        super(null);
    }

    public UITableHeaderItem(String title) {
        super(title);
    }
}
