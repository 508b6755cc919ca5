/*
 * Runs a background file scan from a given path inside a bottom popup, shows a running count of
 * matching files, and then opens a result screen with the matches grouped by parent directory. The
 * constructor builds the view and wires the cancel button and dismiss listener, then starts
 * ListFilesTask through listChildFiles. Each progress report reaches FileTaskListener, which bumps
 * a per-format counter, adds the file to importFiles and refreshes the text. On completion, unless
 * cancelled, the grouped list goes into an Intent and the popup closes after a short delay.
 * Dismissing or cancelling the popup cancels the task.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class ScanBookPopupWindow extends PopupWindow {

	/**
	 * Every branch tests this value before UploadFileInfo.bookType and audioType, so it wins if
	 * those constants share its value.
	 */
	public static final int SCAN_BOOK_TYPE = 0;
	private final int scanType;
	protected Context context;
	private TextView tvTitle;
	private TextView tvFoundBooks;
	private Button btnCancel;
	private ListFilesTask listFilesTask;
	/**
	 * Holds one entry per parent directory, each carrying its matched files as children.
	 */
	private List<ImportFileInfo> importFiles;

	/**
	 * Placeholder order must match setTextViews: here PDZ, PDZX, EPUB, PDF, TXT.
	 */
	private String foundBooks = "PDZ(%d)  PDZX(%d)  EPUB(%d)\nPDF(%d)  TXT(%d)";
	private String foundFiles= "PDZX(%d)  EPUB(%d) PDF(%d) TXT(%d)";
	private String foundMp3s = "MP3(%d)";
	private int foundPdz = 0;
	private int foundPdzx = 0;
	private int foundPdf = 0;
	private int foundEpub = 0;
	private int foundTxt = 0;
	private int foundPdg = 0;
	private int foundMp3 = 0;
	/**
	 * Counts every non-null progress report, including files that matched no format, and feeds the
	 * title.
	 */
	private int scanFiles = 0;

	public ScanBookPopupWindow(Context context, String path,int scanType) {
		super(context);
		this.scanType=scanType;
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(Res.getResourceId(
				context, "layout", "add_book_scan"), null,false);
		setContentView(menuView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable must be set for outside touches to dismiss the popup; it is fully
		// transparent so the layout's own background shows.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Outside touches and the back key also dismiss, so the scan stops with the popup
				// instead of reporting into a closed window.
				if (listFilesTask != null && !listFilesTask.isCancelled()) {
					listFilesTask.cancel(true);
				}
			}
		});

		setAnimationStyle(Res.getResourceId(context, "style",
				"popupwindow_bottom_anmation"));

		tvTitle = (TextView) menuView.findViewById(Res.getResourceId(context,
				"id", "tvTitle"));
		tvFoundBooks = (TextView) menuView.findViewById(Res.getResourceId(
				context, "id", "tvFoundBooks"));
		btnCancel = (Button) menuView.findViewById(Res.getResourceId(context,
				"id", "btnCancel"));

		btnCancel.setOnClickListener(onCancelListener);
		// Shows all-zero counts before the first progress report.
		setTextViews(context);

		// Created before the scan starts because progress callbacks append to it.
		importFiles = new ArrayList<ImportFileInfo>();

		listChildFiles(path);

	}

	/**
	 * Rebuilt from the counters on every call; for example bookType with two PDFs found shows
	 * "PDZX(0)  EPUB(0) PDF(2) TXT(0)". A scanType matching no branch leaves tvFoundBooks
	 * unchanged.
	 */
	private void setTextViews(Context context) {
		tvTitle.setText(context.getString(Res.getResourceId(context, "string",
				"import_has_scanned_files"), scanFiles));

		if(scanType==SCAN_BOOK_TYPE){
			tvFoundBooks.setText(String.format(foundBooks, foundPdz, foundPdzx,
					foundEpub, foundPdf,foundTxt));
		}else if(scanType==UploadFileInfo.bookType){
			tvFoundBooks.setText(String.format(foundFiles, foundPdzx,foundEpub, foundPdf,foundTxt));
		}else if(scanType==UploadFileInfo.audioType){
			tvFoundBooks.setText(String.format(foundMp3s, foundMp3));
		}
	}

	/**
	 * Any scanType other than the two checked gets the audio filter, while the counters only track
	 * MP3 for audioType.
	 */
	private void listChildFiles(String path) {
		if (listFilesTask != null && !listFilesTask.isCancelled()) {
			listFilesTask.cancel(true);
		}
		listFilesTask = new ListFilesTask();
		listFilesTask.setListener(new FileTaskListener());
		FileComparatorFactory comparatorFactory = new FileComparatorFactory();
		listFilesTask.setComparator(comparatorFactory.getNameUpComparator());
		if(scanType==SCAN_BOOK_TYPE){
			listFilesTask.setFilter(new BookFilter());
		}else if(scanType==UploadFileInfo.bookType){
			listFilesTask.setFilter(new UploadBookFileFilter());
		}else{
			listFilesTask.setFilter(new UploadAudioFileFilter());
		}
		
		listFilesTask.setDFS(true);
		RoboInjector injector = RoboGuice.getInjector(context);
		IBookDao bookDao = injector.getInstance(IBookDao.class);
		IShelfDao shelfDao = injector.getInstance(IShelfDao.class);
		listFilesTask.setBookDao(bookDao);
		listFilesTask.setShelfDao(shelfDao);
		listFilesTask.execute(path);
	}

	/**
	 * Cancels first, so the dismiss listener then sees isCancelled() and skips a second cancel.
	 */
	public void canceScanTask() {
		if (listFilesTask != null && !listFilesTask.isCancelled()) {
			listFilesTask.cancel(true);
		}
		dismiss();
	}
	
	/**
	 * Subclasses can override this and startResultActivity to open a different screen.
	 */
	protected Intent getScanResultIntent() {
		return new Intent(context, ScanBookResultActivity.class);
	}
	
	protected void startResultActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}
	
	class FileTaskListener extends AsyncTaskListenerImpl {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object obj) {
			super.onPostExecute(obj);

			// A cancelled scan opens nothing, even if this callback still arrives.
			if (!listFilesTask.isCancelled()) {
				final Intent intent = getScanResultIntent();
				// Wrapping the list in a HashMap fits putExtra's Serializable overload; the list
				// sits under key "data".
				HashMap<String, List<ImportFileInfo>> item = new HashMap<String, List<ImportFileInfo>>();
				item.put("data", importFiles);
				intent.putExtra("files", item);
				intent.putExtra("scanType", scanType);
				
				// The 500 ms delay leaves the final counts visible; the cast below requires
				// context to be an Activity.
				getContentView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
						startResultActivity(context,intent);
						((Activity) context).overridePendingTransition(Res.getResourceId(context, "anim",
								"slide_in_right"), Res.getResourceId(context,
								"anim", "scale_out_left"));
					}
				}, 500);

			}
		}

		@Override
		public void onUpdateProgress(Object obj) {
			super.onUpdateProgress(obj);
			if (obj == null) {
				return;
			} else {
				// Reported objects must also be ImportFileInfo instances for the casts in addFile
				// calls to succeed.
				File file = (File) obj;
				if(scanType==SCAN_BOOK_TYPE){
					// Only this branch checks isFile(); PDZ is tested before PDZX, and each file
					// counts in the first format it matches.
					if (file.isFile()) {
						if (BookFilter.isPdzFile(file)) {
							foundPdz++;
							addFile((ImportFileInfo)file);
						} else if (BookFilter.isEpubFile(file)) {
							foundEpub++;
							addFile((ImportFileInfo)file);
						} else if (BookFilter.isPdfFile(file)) {
							foundPdf++;
							addFile((ImportFileInfo)file);
						} else if (BookFilter.isTxtFile(file)) {
							foundTxt++;
							addFile((ImportFileInfo)file);
						} else if (BookFilter.isPdzxFile(file)) {
							foundPdzx++;
							addFile((ImportFileInfo)file);
						}  
					}
				}
				else if(scanType==UploadFileInfo.bookType){
					if (BookFilter.isPdzxFile(file)) {
						foundPdzx++;
						addFile((ImportFileInfo)file);
					} else if (BookFilter.isEpubFile(file)) {
						foundEpub++;
						addFile((ImportFileInfo)file);
					} else if (BookFilter.isPdfFile(file)) {
						foundPdf++;
						addFile((ImportFileInfo)file);
					} else if (BookFilter.isTxtFile(file)) {
						foundTxt++;
						addFile((ImportFileInfo)file);
					}  
				}
				else if(scanType==UploadFileInfo.audioType && UploadAudioFileFilter.isMp3File(file)){
					foundMp3++;
					addFile((ImportFileInfo)file);
				}
				// Incremented for each report, matched or not.
				scanFiles++;
				setTextViews(context);
			} 
		}

	}

	/**
	 * Groups by parent with a linear search: /sd/a.pdf then /sd/b.txt share one /sd entry, while
	 * /sd/x/c.epub creates a second.
	 */
	private void addFile(ImportFileInfo importFile) {
		for (ImportFileInfo ifi : importFiles) {
			if (ifi.equals(importFile.getParentFile())) {
				ifi.addChild(importFile);
				return;
			}
		}
		ImportFileInfo parent = new ImportFileInfo(importFile.getParent());
		parent.addChild(importFile);
		importFiles.add(parent);

	}
	
	private View.OnClickListener onCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			canceScanTask();
		}
	};

}
