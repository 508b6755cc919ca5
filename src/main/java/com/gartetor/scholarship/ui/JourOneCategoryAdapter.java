/*
 * Adapts a list of maps to rows that each show the name of a journal category. Each map must hold
 * a JourCategoryInfo under the categoryInfo key. getView inflates the chosen layout once per row
 * view, caches its three child views in a ListItemView tag, and reuses them when Android passes
 * back a recycled view.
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
import com.gartetor.scholarship.document.JourCategoryInfo;

import java.util.List;
import java.util.Map;

public class JourOneCategoryAdapter extends BaseAdapter {
	 
    private LayoutInflater listContainer;
    
    private List<Map<String, Object>> list;
    
    private int layoutRes;

    public JourOneCategoryAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        listContainer = LayoutInflater.from(context);
        // Default layout. Any layout passed to the other constructor must also contain ivCateImg,
        // tvName and ivRight, since getView looks them up and uses them without null checks.
        layoutRes = R.layout.list_item_only_text;
    }
    
    public JourOneCategoryAdapter(Context context, List<Map<String, Object>> list, int layout) {
        this.list = list;
        listContainer = LayoutInflater.from(context);
        layoutRes = layout;
    }
    
    public int getCount() {
        return list.size();
    }
 
    public Object getItem(int position) {
        return list.get(position);
    }
 
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
                        
            convertView = listContainer.inflate(layoutRes, null);
            
            listItemView.ivCateImg = (ImageView) convertView.findViewById(R.id.ivCateImg);
            listItemView.tvName = (TextView) convertView.findViewById(R.id.tvName);    
            listItemView.ivRight= (ImageView) convertView.findViewById(R.id.ivRight);    
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        // Visibility is reset on every bind, so a recycled row always shows the category image and
        // hides ivRight.
        listItemView.ivCateImg.setVisibility(View.VISIBLE);
        listItemView.ivRight.setVisibility(View.GONE);
        // A map without categoryInfo causes a NullPointerException at getMagname, and a value of
        // another type throws ClassCastException.
        JourCategoryInfo jourCateInfo = (JourCategoryInfo) list.get(position).get("categoryInfo");
        listItemView.tvName.setText(jourCateInfo.getMagname());
 
        return convertView;
    }
 
    public final class ListItemView {
        public ImageView ivCateImg;
        public ImageView ivRight;
        public TextView tvName;
    }
}
