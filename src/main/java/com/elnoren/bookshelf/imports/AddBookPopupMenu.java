/*
 * Shows a full-width popup that lists ways to add books and turns a tap on a row into the matching
 * action. The constructor inflates the layout, makes the window focusable and closable by an
 * outside touch, then attaches the private adapter and click listener to the list. The adapter
 * takes the row count and labels from menuStrs and picks an icon by position. The listener maps
 * those same positions to actions and then dismisses the popup.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.Res;

import java.util.List;
import java.util.Map;

public class AddBookPopupMenu extends PopupWindow {
	

	/**
	 * Shared by the listener and the adapter to look up resources and start activities. Rows 1 and
	 * 2 cast it to Activity, so those rows only work when the popup is built from an Activity.
	 */
	private Context context;
	private ListView lvMenu;
	/**
	 * Row order is fixed by this array. getCount returns its length, and both the listener and
	 * getView branch on the index, so reordering or adding entries means changing those branches
	 * too.
	 */
	private String[] menuStrs = {"在线书城","wifi传书", "本地导入"};
	private List<Map<String,String>> menus;
	private PopMenuAdapter adapter;
	
	public AddBookPopupMenu(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup) inflater.inflate(Res.getResourceId(context, "layout", "add_book_menu"), null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);		
		// Outside touches close the popup only when a background drawable is set, so a transparent
		// one is set here next to setOutsideTouchable.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		setOutsideTouchable(true);
		setAnimationStyle(Res.getResourceId(context,"style", "popupwindow_bottom_anmation"));
	
		lvMenu = (ListView) root.findViewById(Res.getResourceId(context, "id", "lvMenu"));
		adapter = new PopMenuAdapter();
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(onMenuClickListener);
	}
	
	private AdapterView.OnItemClickListener onMenuClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Row 0 hands the action to the BookShelfManager singleton with this context rather
			// than starting an activity here.
			if(position == 0) {
				BookShelfManager.getInstance().onAddBookAction(context);
			} else if(position == 1) {
				Intent intent = new Intent(context, WifiSendActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(Res.getResourceId(context, "anim", "slide_in_right"), Res.getResourceId(context, "anim", "scale_out_left"));
			} else if (position == 2) {
				Intent intent = new Intent(context, ImportLocalBooksActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(Res.getResourceId(context, "anim", "slide_in_right"), Res.getResourceId(context, "anim", "scale_out_left"));
			} else if( position == 3) {
				Intent intent = new Intent("com.gartetor.cloud.CloudDisk");
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(Res.getResourceId(context, "anim", "slide_in_right"), Res.getResourceId(context, "anim", "scale_out_left"));
			}
			// Runs after every click, including a position with no matching branch.
			dismiss();
		}
	};
	
	private class PopMenuAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		
		public PopMenuAdapter() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return menuStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return menuStrs[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row index, which matches the position the listener branches on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuView menuView;
			// Rows are inflated and filled only when no recycled view is passed in. The holder is
			// stored as the tag on the new view.
			if(convertView == null) {
				convertView = inflater.inflate(Res.getResourceId(context, "layout", "add_book_menu_item"), null);
				menuView = new MenuView();
				menuView.icon = (ImageView) convertView.findViewById(Res.getResourceId(context, "id", "opicon"));
				menuView.text = (TextView) convertView.findViewById(Res.getResourceId(context, "id", "text"));
				// Each branch pairs an icon with the label at the same index, following the order
				// in menuStrs.
				if (position == 0) {
					menuView.icon.setImageResource(Res.getResourceId(context, "drawable", "add_book_online"));
					menuView.text.setText(menuStrs[position]);
				} else if (position == 1) {
					menuView.icon.setImageResource(Res.getResourceId(context, "drawable", "shelf_wifi"));
					menuView.text.setText(menuStrs[position]);
				} else if (position == 2) {
					menuView.icon.setImageResource(Res.getResourceId(context, "drawable", "shelf_local_import"));
					menuView.text.setText(menuStrs[position]);
				} else if (position == 3) {
					menuView.text.setText(menuStrs[position]);
				}

				convertView.setTag(menuView);
			}
			return convertView;
		}
		/**
		 * Holds the row's icon and label views once they are found, so they travel with the view
		 * through its tag.
		 */
		class MenuView{
			public ImageView icon;
			public TextView text;
		}
		
	}
}
