/*
 * Backs a list of OPDS library entries, showing each entry's title with either a right arrow or,
 * in edit mode, a delete button for removable entries. getView recycles rows through the
 * OpdsLibView holder and wires the delete button to OpdsListener.removeLib for the entry the row
 * shows. The adapter works directly on the list it is given, so add, remove and clear change the
 * caller's list too.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.OpdsLibrariesManager;

import java.util.List;

class OpdsLibAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private boolean inEditeMode = false;
    private List<OpdsLibraryInfo> libraryList;
    private OpdsListener opdsListener;


    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class OpdsLibView {
        public ImageView btnDel;
        public TextView libName;
        public ImageView ivRightArrow;
    }

    OpdsLibAdapter(Context context, List<OpdsLibraryInfo> libraryList) {
        this.libraryList = libraryList;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return libraryList.size();
    }

    @Override
    public Object getItem(int position) {
        return libraryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpdsLibView ingeritableView;
        // A null convertView means no row to reuse, so one is inflated and its views cached;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            ingeritableView = new OpdsLibView();
            convertView = mInflater.inflate(R.layout.other_source_content_item,
                    null);
            ingeritableView.libName = (TextView) convertView
                    .findViewById(R.id.tvLibTitle);
            ingeritableView.btnDel = (ImageView) convertView
                    .findViewById(R.id.ibtnLibDelete);

            ingeritableView.ivRightArrow =  (ImageView) convertView
                    .findViewById(R.id.ivRightArrow);

            convertView.setTag(ingeritableView);
        } else {
            ingeritableView = (OpdsLibView) convertView.getTag();
        }

        final OpdsLibraryInfo opdsLibraryInfo = libraryList.get(position);
        // A null entry leaves the recycled row's title and button visibility as they were.
        if (opdsLibraryInfo != null) {

            ingeritableView.libName.setVisibility(View.VISIBLE);
            ingeritableView.libName.setText(libraryList.get(position)
                    .getTitle());

            // Delete is offered only in edit mode and only for entries whose library type is
            // negative; all others show the arrow.
            if (inEditeMode && OpdsLibrariesManager.getLibType(opdsLibraryInfo) < 0) {
                ingeritableView.btnDel.setVisibility(View.VISIBLE);
                ingeritableView.ivRightArrow.setVisibility(View.GONE);
            } else {
                ingeritableView.ivRightArrow.setVisibility(View.VISIBLE);
                ingeritableView.btnDel.setVisibility(View.GONE);
            }
        }
        // Set on every bind, so a recycled row deletes the entry it currently shows.
        // setOpdsListener must be called before any click, or the click throws
        // NullPointerException.
        ingeritableView.btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opdsListener.removeLib(opdsLibraryInfo);
            }
        });

        return convertView;
    }

    public boolean isInEditeMode() {
        return inEditeMode;
    }

    /**
     * Only stored; rows change on their next getView, for example after notifyDataSetChanged.
     */
    public void setInEditeMode(boolean param) {
        inEditeMode = param;
    }

    public interface OpdsListener {
        void removeLib(OpdsLibraryInfo opdsLibraryInfo);
    }

    // inserts before the last entry of the list
    public void add(OpdsLibraryInfo source) {
        // Needs at least one entry: on an empty list the index is -1 and List.add throws
        // IndexOutOfBoundsException.
        libraryList.add(libraryList.size() - 1, source);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal entry; rows redraw when the caller next notifies the adapter.
     */
    public void remove(OpdsLibraryInfo opdsLibraryInfo) {
        libraryList.remove(opdsLibraryInfo);
    }

    public void clear() {
        libraryList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list; getCount and getView read the new one from their next call.
     */
    public void setLibraryList(List<OpdsLibraryInfo> libraryList) {
        this.libraryList = libraryList;
    }

    public void setOpdsListener(OpdsListener opdsListener) {
        this.opdsListener = opdsListener;
    }
}
