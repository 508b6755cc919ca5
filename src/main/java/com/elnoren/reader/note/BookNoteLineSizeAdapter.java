/*
 * Lists the line widths offered for drawing notes, one row per map whose Integer "lineSize" value
 * becomes both a coloured bar's minimum height and its "N px" label. Rows reuse inflated views
 * through a ListItemView holder kept in the view's tag.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.util.List;
import java.util.Map;

public class BookNoteLineSizeAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer; //视图容器
	private Context m_context;
	private List<Map<String, Object>> m_listItems;	

	/**
	 * 实例化Adapter
	 * @param context
	 * @param noteList
	 */
	public BookNoteLineSizeAdapter(Context context, List<Map<String, Object>> noteList){
		m_context = context;			
		m_listItems = noteList;	
		m_listContainer = LayoutInflater.from(context);			
	}
	public int getCount() {
		return m_listItems.size();
	}
	public Object getItem(int position) {
		return m_listItems.get(position);
	}
	/**
	 * Every row reports id 0, so no stable ids are offered.
	 */
	public long getItemId(int arg0) {
		return 0;
	}
	public View getView(final int selectedId, View convertView, ViewGroup parent) {					
		ListItemView  listItemView = null;
		// New rows inflate the fixed book_note_line_size_list_item layout and cache its two views
		// in the tag; reused rows read them back.
		if(convertView == null) {
			// 获取list_item布局文件的视图
			listItemView = new ListItemView();			

			convertView = m_listContainer.inflate(
					Res.getResourceId(m_context, "layout", "book_note_line_size_list_item"), null);				
	
			//获取控件对象
			listItemView.ivLine = (ImageView)convertView.findViewById(
							Res.getResourceId(m_context, "id", "note_iv_line_size"));	
			
			listItemView.tvSize = (TextView)convertView.findViewById(
								Res.getResourceId(m_context, "id", "note_tv_line_size"));	
			
			//设置控件集到convertView
			convertView.setTag(listItemView);				
		}
		else {
			listItemView = (ListItemView)convertView.getTag();
		}					
		
		// The map must hold an Integer under "lineSize"; a lineSize of 3 yields a bar at least 3
		// pixels tall, since setMinimumHeight takes pixels, labelled "3 px".
		int lineHeight = (Integer)m_listItems.get(selectedId).get("lineSize");
		listItemView.ivLine.setBackgroundColor(m_context.getResources().getColor(Res.getResourceId(m_context, "color", "saddle_brown")));//saddle_brown
		listItemView.ivLine.setMinimumHeight(lineHeight);
		listItemView.tvSize.setText(lineHeight + " px");
							
		return convertView;
	}
	
	public final class  ListItemView{               					
		public ImageView ivLine;
		public TextView  tvSize;
	}
}
