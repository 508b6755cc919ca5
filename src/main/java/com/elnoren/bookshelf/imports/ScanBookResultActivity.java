/*
 * Shows the files found by a scan in an expandable list, grouped by folder, from the list stored
 * under "data" in the "files" intent extra. In book-scan mode, tapping a file that is not yet
 * imported toggles it in selectedFiles, and the select-all button either selects every file not
 * yet imported or clears the selection. The import button passes a copy of the selection to
 * ImportLocalBooksActivity.importBooks, whose progress callbacks remove finished items from the
 * selection. In other scan modes both buttons are hidden and taps go to OnUploadFileOnclick, which
 * subclasses override. The adapter reads folders and selectedFiles directly, so each change to
 * them is followed by notifyDataSetChanged.
 */
package com.elnoren.bookshelf.imports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描结果：按目录列出扫描到的文件。扫描书籍时勾选后导入书架；其他扫描(上传)时点击文件交给 OnUploadFileOnclick
 */
public class ScanBookResultActivity extends DefaultActivity {

	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	/** 扫描类型：ScanBookPopupWindow.SCAN_BOOK_TYPE 或上传的类型 */
	protected int scanType;

	/**
	 * Each entry is a folder whose getChildren() are the rows shown under it; filled once in
	 * onCreate and not changed afterwards.
	 */
	private List<ImportFileInfo> folders = new ArrayList<ImportFileInfo>();
	/**
	 * Files picked for import; taps and select-all only ever add files whose isImported() is
	 * false.
	 */
	private Set<ImportFileInfo> selectedFiles = new HashSet<ImportFileInfo>();
	private ResultAdapter adapter;
	private Button btnImport;
	private Button btnSelectAll;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "shelf_scan_result"));
		// A missing extra means a book scan.
		scanType = getIntent().getIntExtra("scanType", ScanBookPopupWindow.SCAN_BOOK_TYPE);
		// A missing map or a missing "data" entry leaves folders empty, so the list is blank and
		// the title shows 0.
		HashMap<String, List<ImportFileInfo>> item = (HashMap<String, List<ImportFileInfo>>) getIntent()
				.getSerializableExtra("files");
		if (item != null && item.get("data") != null) {
			folders.addAll(item.get("data"));
		}

		ExpandableListView elvResult = (ExpandableListView) findViewById(Res.getResourceId(this, "id",
				"elvScanResult"));
		btnImport = (Button) findViewById(Res.getResourceId(this, "id", "btnScanImport"));
		btnSelectAll = (Button) findViewById(Res.getResourceId(this, "id", "btnScanSelectAll"));
		TextView tvTitle = (TextView) findViewById(Res.getResourceId(this, "id", "tvScanResultTitle"));
		findViewById(Res.getResourceId(this, "id", "btnScanResultBack")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// Counts files across all folders, e.g. two folders with 3 and 5 files give the title
		// "扫描结果(8)".
		int count = 0;
		for (ImportFileInfo folder : folders) {
			count += folder.getChildren().size();
		}
		tvTitle.setText("扫描结果(" + count + ")");

		adapter = new ResultAdapter();
		elvResult.setAdapter(adapter);
		// Every group starts expanded, so all files are visible without opening folders.
		for (int i = 0; i < folders.size(); i++) {
			elvResult.expandGroup(i);
		}
		elvResult.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				ImportFileInfo file = folders.get(groupPosition).getChildren().get(childPosition);
				if (scanType == ScanBookPopupWindow.SCAN_BOOK_TYPE) {
					if (!file.isImported()) {
						// remove returns false when the file was not selected, so one tap selects
						// and the next tap deselects.
						if (!selectedFiles.remove(file)) {
							selectedFiles.add(file);
						}
						adapter.notifyDataSetChanged();
						updateImportButton();
					}
				} else {
					OnUploadFileOnclick(file);
				}
				return true;
			}
		});

		if (scanType == ScanBookPopupWindow.SCAN_BOOK_TYPE) {
			btnSelectAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAll();
				}
			});
			btnImport.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					importSelectedBooks();
				}
			});
			// Starts the button as "导入(0)" and disabled until something is selected.
			updateImportButton();
		} else {
			btnSelectAll.setVisibility(View.GONE);
			btnImport.setVisibility(View.GONE);
		}
	}

	/** 非书籍扫描时点击文件的处理，由子类实现 */
	protected void OnUploadFileOnclick(ImportFileInfo file) {
	}

	private void selectAll() {
		// The first pass decides the toggle direction. If every file not yet imported is already
		// selected, the selection is cleared; otherwise all of them are selected. With 4 files, 1
		// imported and the other 3 selected, allSelected stays true and the selection empties.
		// With no importable files at all, the selection just stays empty.
		boolean allSelected = true;
		for (ImportFileInfo folder : folders) {
			for (ImportFileInfo file : folder.getChildren()) {
				if (!file.isImported() && !selectedFiles.contains(file)) {
					allSelected = false;
				}
			}
		}
		selectedFiles.clear();
		if (!allSelected) {
			for (ImportFileInfo folder : folders) {
				for (ImportFileInfo file : folder.getChildren()) {
					if (!file.isImported()) {
						selectedFiles.add(file);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		updateImportButton();
	}

	private void updateImportButton() {
		btnImport.setText("导入(" + selectedFiles.size() + ")");
		btnImport.setEnabled(selectedFiles.size() > 0);
	}

	private void importSelectedBooks() {
		// The import works on a fixed copy because onUpdateProgress removes entries from
		// selectedFiles while it runs.
		final List<ImportFileInfo> selected = new ArrayList<ImportFileInfo>(selectedFiles);
		// Stays disabled during the import; onPostExecute re-enables it through updateImportButton
		// only if something is still selected.
		btnImport.setEnabled(false);
		ImportLocalBooksActivity.importBooks(this, bookDao, shelfDao, uniqueId, selected, new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				// Each reported item leaves the selection and the rows are redrawn; the button's
				// count is refreshed only in onPostExecute.
				selectedFiles.remove(obj);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object obj) {
				adapter.notifyDataSetChanged();
				updateImportButton();
			}
		});
	}

	private class ResultAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return folders.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return folders.get(groupPosition).getChildren().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return folders.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return folders.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, because the list has no other key
			// for a row.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ScanBookResultActivity.this).inflate(
						android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			ImportFileInfo folder = folders.get(groupPosition);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(folder.getAbsolutePath() + " ("
					+ folder.getChildren().size() + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The row layout depends on scanType, which is fixed for the activity's lifetime,
				// so recycled rows always have the matching layout.
				convertView = LayoutInflater.from(ScanBookResultActivity.this).inflate(
						scanType == ScanBookPopupWindow.SCAN_BOOK_TYPE ? android.R.layout.simple_list_item_multiple_choice
								: android.R.layout.simple_list_item_1, parent, false);
			}
			ImportFileInfo file = folders.get(groupPosition).getChildren().get(childPosition);
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(file.isImported() ? file.getName() + "  (已导入)" : file.getName());
			// Imported files are drawn checked as well as selected ones; the instanceof test skips
			// the plain rows used in upload mode.
			if (tv instanceof CheckedTextView) {
				((CheckedTextView) tv).setChecked(selectedFiles.contains(file) || file.isImported());
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
