/*
 * Builds a table cell view by inflating the given layout resource straight into itself. The parent
 * class handles the index path. If no inflater service is returned, the cell stays empty.
 */
package com.gartetor.widget.uitable;

import android.content.Context;
import android.view.LayoutInflater;

public class UITableCellView extends UITableItemView {

    public UITableCellView(Context context, IndexPath indexPath, int cellResId) {
        super(context, indexPath);

        // Construct the view from the layout resource
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(cellResId, this);
        }
    }
}
