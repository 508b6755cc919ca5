/*
 * Feeds an expandable list with two levels of strings, where group i's children are the strings in
 * childList at index i. Both lists are read directly on every call, so they must stay
 * index-aligned. Rows are inflated once and reused: a ListItemView holder is stored in each row's
 * tag, which saves repeated view lookups. Ids are plain positions and are not reported as stable.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是馆藏信息适配器，这里是：省——学校
 */
public class BookCollectedAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> groupList;
	/**
	 * Entry i holds the children of groupList entry i; a group index with no matching entry here
	 * makes getChildrenCount and getChildView throw.
	 */
	private ArrayList<List<String>> childList;
	private LayoutInflater groupInflater;
	private LayoutInflater childInflater;
	private int groupLayout = R.layout.book_detail_collected_group_item;
	private int childLayout = R.layout.book_detail_collected_child_item;

	public BookCollectedAdapter(Context context, ArrayList<String> groupList,
			ArrayList<List<String>> childList) {
		this.groupList = groupList;
		this.childList = childList;
		this.groupInflater = LayoutInflater.from(context);
		this.childInflater = LayoutInflater.from(context);
	}

	@Override
    public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
    public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's position within its group, so it shifts when data changes,
		// which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
    public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
    public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
    public int getGroupCount() {
		return groupList.size();
	}

	@Override
    public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = groupInflater.inflate(groupLayout, null);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.tvProvince);
			listItemView.ivIndicator = (ImageView) convertView
					.findViewById(R.id.ivIndicator);
			// Keeping the holder in the tag lets a recycled row skip findViewById on later calls.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (groupList.size() > 0) {
			listItemView.tvContent.setText(groupList.get(groupPosition));
		}
		// Reset to the down arrow first, because a recycled row may still show the up arrow from
		// an expanded group.
		listItemView.ivIndicator
				.setBackgroundResource(R.drawable.group_indicator_down);
		if (isExpanded) {//true is Expanded or false is not isExpanded
			listItemView.ivIndicator
					.setBackgroundResource(R.drawable.group_indicator_up);
		}
		return convertView;
	}

	@Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
	
			convertView = childInflater.inflate(childLayout, null);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.tvSchool);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Only the outer list is checked for emptiness; the inner list must still contain
		// childPosition.
		if (!childList.isEmpty()) {
			listItemView.tvContent.setText(childList.get(groupPosition).get(
					childPosition));
		}
		return convertView;
	}

	@Override
    public boolean hasStableIds() {
		return false;
	}

	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so they receive no selection or click handling from the
		// list.
		return false;
	}

	/**
	 * ivIndicator is only filled for group rows and stays null in child rows.
	 */
	public final class ListItemView{
		public TextView tvContent;
		public ImageView ivIndicator;
	}
}
