/*
 * Adapts a list of ImportFileInfo to browser rows. Directories show a folder icon and an arrow.
 * Files show a checkbox, which is replaced by a state label once the file is imported. Selection
 * lives in a set that setSelect toggles and getView reads to check boxes, so set membership
 * depends on the equals and hashCode of ImportFileInfo.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileAdapter extends BaseAdapter {

	private static final String TAG = "System.out";
	private Context context;
	/**
	 * The list is kept by reference. Changes made to it elsewhere appear only after
	 * notifyDataSetChanged.
	 */
	private List<ImportFileInfo> files;
	private LayoutInflater infalter;
	private Set<ImportFileInfo> selectedFiles;
	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	public FileAdapter(Context context, List<ImportFileInfo> files) {
		this.context = context;
		this.files = files;		
		infalter = LayoutInflater.from(context);
		selectedFiles = new HashSet<ImportFileInfo>();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView itemView = null;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			itemView = new ListItemView();
			convertView = infalter.inflate(Res.getResourceId(context, "layout", "add_book_local_item"),
					null);
			itemView.cbSelector = (CheckBox) convertView
					.findViewById(Res.getResourceId(context, "id", "cbSelector"));
			itemView.ivFileIcon = (ImageView) convertView
					.findViewById(Res.getResourceId(context, "id", "ivIcon"));
			itemView.tvFileName = (TextView) convertView
					.findViewById(Res.getResourceId(context, "id", "tvFileName"));
			itemView.ivRightArrow = (ImageView) convertView
					.findViewById(Res.getResourceId(context, "id", "ivRightArrow"));
			itemView.tvState =  (TextView) convertView
					.findViewById(Res.getResourceId(context, "id", "tvState"));
			convertView.setTag(itemView);
		} else {
			itemView = (ListItemView) convertView.getTag();
		}
		if (files != null && files.get(position) != null) {
			ImportFileInfo file = files.get(position);
			itemView.tvFileName.setText(file.getName());
			if (file.isDirectory()) {
				// Directories cannot be selected. Their checkbox is hidden, not unchecked.
				itemView.cbSelector.setVisibility(View.INVISIBLE);
				itemView.ivRightArrow.setVisibility(View.VISIBLE);
					itemView.ivFileIcon.setImageResource(Res.getResourceId(context, "drawable", "folder_icon"));
					itemView.tvState.setVisibility(View.INVISIBLE);
			} else {
				itemView.ivRightArrow.setVisibility(View.INVISIBLE);
	
				itemView.ivFileIcon.setImageResource(Res.getResourceId(context, "drawable", "file_icon"));
				// The checked state is set on every bind because a recycled row keeps the state of
				// the file it showed before.
				if(selectedFiles.contains(file)){
					itemView.cbSelector.setChecked(true);
				}else{
					itemView.cbSelector.setChecked(false);
				}
				
				// An imported file shows the state label in place of the checkbox, so it cannot be
				// picked again.
				if(file.isImported()){
					itemView.tvState.setVisibility(View.VISIBLE);
					itemView.cbSelector.setVisibility(View.INVISIBLE);
				}else{
					itemView.tvState.setVisibility(View.INVISIBLE);
					itemView.cbSelector.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	public final class ListItemView {
		public CheckBox cbSelector;
		public ImageView ivFileIcon;
		public TextView tvFileName;
		public ImageView ivRightArrow;
		public TextView tvState;
	}

	private String bytesString(long btyes) {
		String bytesString = null;
		float bytes = btyes;
		String[] units = { "B", "K", "M", "G", "T" };
		int counter = 0;
		while (counter < units.length - 1 && bytes >= 1024) {
			bytes /= 1024;
			counter++;
		}
		bytesString = df.format(bytes) + units[counter];
		return bytesString;
	}
	
	public void setSelect(ImportFileInfo key){
		// Calling this twice with the same file restores the earlier selection.
		if(selectedFiles.contains(key)){
			selectedFiles.remove(key);
		}else{
			selectedFiles.add(key);
		}
		// Redraws the rows so the checkboxes follow the new selection.
		notifyDataSetChanged();
	}
	
	public Set<ImportFileInfo> getSeletcedFiles(){
		// Returns the live set, so changes made by the caller alter the adapter's selection.
		return selectedFiles;
	}
	
	public int getSelectedCount(){
		return selectedFiles.size();
	}
	
	public void clearSelectedFiles(){
		// Does not call notifyDataSetChanged, so checkboxes already on screen stay checked until
		// the list is redrawn.
		selectedFiles.clear();
	}
}
