/*
 * Lets the user browse storage for book files and import the chosen ones into the shelf. While
 * rootPath is null the list shows devices from DeviceManager. After a device is picked, listFiles
 * runs a ListFilesTask that fills the shared files list one entry at a time through
 * onUpdateProgress. Tapping a file toggles its selection in FileAdapter, and the import button
 * passes a copy of the selection to importBooks, which runs ImportBooksTask. Back walks up to the
 * device root, then returns to the device list.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地导入：先列出存储设备，进入后按目录浏览书籍文件，勾选后导入书架；也可扫描当前目录下的所有书籍
 */
public class ImportLocalBooksActivity extends DefaultActivity {

	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private ListView lvFiles;
	private TextView tvPath;
	private Button btnImport;
	private Button btnScan;

	/**
	 * Device rows; the path, dev and discript keys are read from each.
	 */
	private List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
	/**
	 * Backs fileAdapter; each listing clears it and refills it.
	 */
	private List<ImportFileInfo> files = new ArrayList<ImportFileInfo>();
	private FileAdapter fileAdapter;
	private ListFilesTask listFilesTask;
	/** 当前设备根目录，为 null 时显示设备列表 */
	private String rootPath;
	private String currentPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "shelf_import_local"));
		lvFiles = (ListView) findViewById(Res.getResourceId(this, "id", "lvImportFiles"));
		tvPath = (TextView) findViewById(Res.getResourceId(this, "id", "tvImportPath"));
		btnImport = (Button) findViewById(Res.getResourceId(this, "id", "btnImportBooks"));
		btnScan = (Button) findViewById(Res.getResourceId(this, "id", "btnImportScan"));
		findViewById(Res.getResourceId(this, "id", "btnImportBack")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentPath != null) {
					new ScanBookPopupWindow(ImportLocalBooksActivity.this, currentPath,
							ScanBookPopupWindow.SCAN_BOOK_TYPE).showAtLocation(
							getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
			}
		});
		btnImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importSelectedBooks();
			}
		});
		fileAdapter = new FileAdapter(this, files);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While devices are shown the position indexes devices; once a device is chosen
				// its path becomes the root and positions index files.
				if (rootPath == null) {
					String path = (String) devices.get(position).get("path");
					rootPath = path;
					listFiles(path);
				} else {
					ImportFileInfo file = files.get(position);
					if (file.isDirectory()) {
						listFiles(file.getAbsolutePath());
					} else if (!file.isImported()) {
						fileAdapter.setSelect(file);
						updateImportButton();
					}
				}
			}
		});
		showDevices();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从扫描结果返回后刷新导入状态
		if (currentPath != null) {
			listFiles(currentPath);
		}
	}

	private void showDevices() {
		// Stops any running listing so it cannot keep adding rows after the view switches back to
		// devices.
		cancelListTask();
		rootPath = null;
		currentPath = null;
		devices.clear();
		new DeviceManager(this).putDevList(devices);
		lvFiles.setAdapter(new SimpleAdapter(this, devices, android.R.layout.simple_list_item_2,
				new String[] { "dev", "discript" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		tvPath.setText("");
		btnScan.setVisibility(View.GONE);
		btnImport.setVisibility(View.GONE);
	}

	private void listFiles(String path) {
		// The old task is cancelled and the list and selection cleared before the new task starts,
		// so entries from two directories do not mix in files.
		cancelListTask();
		currentPath = path;
		tvPath.setText(path);
		btnScan.setVisibility(View.VISIBLE);
		btnImport.setVisibility(View.VISIBLE);
		files.clear();
		fileAdapter.clearSelectedFiles();
		lvFiles.setAdapter(fileAdapter);
		updateImportButton();
		listFilesTask = new ListFilesTask();
		listFilesTask.setFilter(new BookFilter());
		listFilesTask.setComparator(new FileComparatorFactory().getNameUpComparator());
		listFilesTask.setBookDao(bookDao);
		listFilesTask.setShelfDao(shelfDao);
		listFilesTask.setListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				files.add((ImportFileInfo) obj);
				fileAdapter.notifyDataSetChanged();
			}
		});
		listFilesTask.execute(path);
	}

	private void cancelListTask() {
		if (listFilesTask != null && !listFilesTask.isCancelled()) {
			listFilesTask.cancel(true);
		}
	}

	private void updateImportButton() {
		btnImport.setText("导入(" + fileAdapter.getSelectedCount() + ")");
		// With nothing selected the button shows a count of zero and is disabled.
		btnImport.setEnabled(fileAdapter.getSelectedCount() > 0);
	}

	private void importSelectedBooks() {
		// Copied because onPostExecute clears the adapter's selection while the toast still counts
		// the imported flags on these entries; disabling the button blocks a second import during
		// the run.
		final List<ImportFileInfo> selected = new ArrayList<ImportFileInfo>(fileAdapter.getSeletcedFiles());
		if (selected.isEmpty()) {
			return;
		}
		btnImport.setEnabled(false);
		importBooks(this, bookDao, shelfDao, uniqueId, selected, new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				fileAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object obj) {
				fileAdapter.clearSelectedFiles();
				fileAdapter.notifyDataSetChanged();
				updateImportButton();
			}
		});
	}

	/** 把选中的书导入书架：进度与结束先交给 listener，结束后提示导入了几本、几本无法导入 */
	static void importBooks(final Context context, IBookDao bookDao, IShelfDao shelfDao, String uniqueId,
			final List<ImportFileInfo> selected, final AsyncTaskListenerImpl listener) {
		ImportBooksTask task = new ImportBooksTask(context);
		task.setBookDao(bookDao);
		task.setShelfDao(shelfDao);
		task.setUniqueId(uniqueId);
		task.setSelectedFile(selected);
		task.setListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				listener.onUpdateProgress(obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				listener.onPostExecute(obj);
				// The caller's listener runs first; then the imported flags on the selected
				// entries are counted, so 5 selected with 3 imported reports 3 imported and 2 that
				// could not be.
				int imported = 0;
				for (ImportFileInfo file : selected) {
					if (file.isImported()) {
						imported++;
					}
				}
				Toast.makeText(context,
						"成功导入" + imported + "本书" + (imported < selected.size() ? "，" + (selected.size() - imported) + "本无法导入" : ""),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	@Override
	public void onBackPressed() {
		// With no device chosen back leaves the activity; at the device root, or with no path, it
		// returns to the device list; otherwise it lists the parent directory.
		if (rootPath == null) {
			super.onBackPressed();
		} else if (currentPath == null || new File(currentPath).equals(new File(rootPath))) {
			showDevices();
		} else {
			File parent = new File(currentPath).getParentFile();
			if (parent == null) {
				showDevices();
			} else {
				listFiles(parent.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the listing so its callbacks stop feeding the list of a destroyed screen.
		cancelListTask();
		super.onDestroy();
	}
}
