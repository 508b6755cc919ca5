/*
 * Turns grouped NamedInfo rows with String group titles into school cell and header views for a
 * UITableAdapter, reusing recycled views when given. headerViewForGroup remembers the header of
 * the first group with at most one row as headTipView. changeHeaderText4First and setVisuableIcon
 * restyle that header later, and both do nothing until it has been bound. isShowIcon is applied to
 * the header's icon only when that header is bound.
 */
package com.gartetor.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.document.CityInfo;
import com.elnoren.core.util.StringUtil;
import com.gartetor.widget.UiTableCellView4School;
import com.gartetor.widget.UiTableHeaderView4School;
import com.gartetor.widget.uitable.IndexPath;
import com.gartetor.widget.uitable.UITableAdapter;
import com.gartetor.widget.uitable.UITableCellItem;
import com.gartetor.widget.uitable.UITableHeaderItem;
import com.gartetor.widget.uitable.UITableItemGroup;

import java.util.List;

public class SchoolDistrictTableAdapter
		extends
		UITableAdapter<UITableItemGroup<NamedInfo, String>, NamedInfo, String> {

	private LayoutInflater inflater;
	private Context context;
	private boolean isShowIcon = true;
	/**
	 * Stays null until headerViewForGroup binds a header at position 0 with at most one row.
	 */
	private UiTableHeaderView4School headTipView=null;

	public SchoolDistrictTableAdapter(
			List<UITableItemGroup<NamedInfo, String>> dataList, Context context) {
		super(dataList);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View cellViewForRow(IndexPath indexPath, UITableCellItem rowItem,
			View cellView) {
		UiTableCellView4School cView = null;

		if (cellView == null) {
			cView = new UiTableCellView4School(context, indexPath);
		} else {
			cView = (UiTableCellView4School) cellView;
		}
		cView.setTag(null);

		NamedInfo data = getCellData(indexPath);
		if (data != null) {
			
			// The indicator is set on every bind, shown for CityInfo and hidden otherwise, so a
			// recycled cell never keeps the previous row's visibility.
			if (data instanceof CityInfo) {
				cView.ivInd.setVisibility(View.VISIBLE);
			}else {
				cView.ivInd.setVisibility(View.GONE);
			}
			cView.tvName.setText(data.getName());
		}
		// The tag holds the row's NamedInfo, or null when there is no data, so the bound object
		// can be read back from the view.
		cView.setTag(data);
		return cView;
	}
	
	/**
	 * 更新第一个header的标题和背景色
	 * @param text 为空时不改标题
	 * @param isLocationed 为true时使用白色背景
	 */
	public void changeHeaderText4First(String text,boolean isLocationed){
		// Does nothing before a qualifying header has been bound.
		if (headTipView!=null) {
			if (!StringUtil.isEmpty(text)) {
				headTipView.setTitle(text);
			}
			if (isLocationed) {
				headTipView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			}else {
				headTipView.setBackgroundColor(context.getResources().getColor(R.color.bg_activity));
			}
		}
	}
	
	public void setVisuableIcon(boolean isVisuable){
		if (headTipView!=null) {
			headTipView.getIcon().setVisibility(isVisuable?View.VISIBLE:View.GONE);
		}
	}
	
	@Override
	public View headerViewForGroup(IndexPath indexPath,
			UITableHeaderItem tableHeaderItem, View headerView) {
		UiTableHeaderView4School hView = null;
		if (headerView == null) {
			hView = new UiTableHeaderView4School(context, indexPath, R.layout.item_city_head);
		} else {
			hView = (UiTableHeaderView4School) headerView;
		}
		hView.setIndexPath(indexPath);
		
		// The default background is reset on every bind because a recycled view may have been the
		// white tip header before.
		hView.setBackgroundColor(context.getResources().getColor(R.color.bg_activity));
		// Only a group at position 0 with at most one row becomes the tip header. For example,
		// position 0 with one row turns white and gets its icon from isShowIcon, while position 0
		// with three rows keeps the default background.
		if (indexPath.getPosition()==0&&indexPath.getRowsCount()<=1) {
			headTipView = hView;
			hView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			// headTipView now points at this header, so the current isShowIcon setting is applied
			// to its icon.
			setVisuableIcon(isShowIcon);
		}
		String header = getHeaderData(indexPath);
		hView.setTitle(header);
		return hView;
	}

	@Override
	public UITableCellItem cellItemForRow(IndexPath indexPath, NamedInfo data) {
		UITableCellItem item = new UITableCellItem();
		// data is dereferenced directly, so it must be non-null here.
		item.title = data.getName();
		return item;
	}

	@Override
	public UITableHeaderItem headerItemForGroup(IndexPath indexPath, String data) {
		UITableHeaderItem item = new UITableHeaderItem();
		item.title = data;
		return item;
	}

	public boolean isShowIcon() {
		return isShowIcon;
	}

	public void setShowIcon(boolean isShowIcon) {
		this.isShowIcon = isShowIcon;
	}

}
