/*
 * Shows saved search keywords as list rows, each with a delete icon that reports its entry to an
 * optional listener. getView inflates the row layout once per view and caches the child views in a
 * tag. On every bind it sets the keyword text and a fresh click listener for the delete icon.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
 
    private LayoutInflater layoutInflater;

    private List<SearchHistory> searchHistoryList;

    public SearchHistoryAdapter(Context context, List<SearchHistory> searchHistoryList) {
        layoutInflater = LayoutInflater.from(context);
        this.searchHistoryList = searchHistoryList;
    }
    
    public int getCount() {
        return searchHistoryList.size();
    }
 
    public Object getItem(int position) {
        return searchHistoryList.get(position);
    }
 
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();        
            convertView = layoutInflater.inflate(R.layout.search_history_keyword_item, null);
            
            listItemView.tvKeyword = (TextView) convertView.findViewById(R.id.text);
            listItemView.ivDelete = (ImageView) convertView.findViewById(R.id.img_delete);    
            listItemView.ivIcon = (ImageView) convertView.findViewById(R.id.image); 
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final SearchHistory searchHistory = searchHistoryList.get(position);
        // The listener is replaced on every bind and captures the entry for this position, so a
        // recycled row reports the entry it now shows, not the one it was created for.
        listItemView.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows were drawn
				// still receives clicks; with none set, the click does nothing.
				if (mOnDeletaItemListener != null) {
					mOnDeletaItemListener.onDeleteItem(searchHistory);
				}
			}
		});
        listItemView.tvKeyword.setText(searchHistory.getKeyword());
        return convertView;
    }
 
    public final class ListItemView {
        public ImageView ivIcon = null;
        public TextView  tvKeyword;
        public ImageView ivDelete = null;
    }
    
    /**
     * Null until setmOnDeletaItemListener is called.
     */
    private OnDeleteItemListener mOnDeletaItemListener = null;
    
    public interface OnDeleteItemListener{
    	public void onDeleteItem(SearchHistory searchHistory);
    }
    
    public void setmOnDeletaItemListener (OnDeleteItemListener mOnDeletaItemListener) {
    	 this.mOnDeletaItemListener = mOnDeletaItemListener;
    }
}
