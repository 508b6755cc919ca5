/*
 * Lists the entries of one directory for import and reports each visible entry to the listener as
 * an ImportFileInfo. doInBackground takes the path from its first parameter and calls
 * listChildFiles. That method applies the filter and the optional comparator, skips hidden files
 * and online-cache paths, and publishes one item per entry. In depth-first mode it scans
 * subdirectories recursively; otherwise it records only their filtered child count. The filter,
 * comparator, listener, DFS flag and both DAOs are set through setters before execution, and the
 * DAOs are used only when the filter is a BookFilter.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.util.Util;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 扫描书籍，并将扫描到的图书以列表的形式展现给用户
 */
public class ListFilesTask extends MyAsyncTask<String, ImportFileInfo, Void>{
	private Comparator<File>comparator;
	private FileFilter filter;
	private AsyncTaskListener listener;
	private IShelfDao shelfDao;
	private IBookDao bookDao;
	/**
	 * When true, subdirectories are scanned instead of only counted.
	 */
	private boolean isDFS = false;
	
	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter is read, so at least one path must be passed.
		String path = params[0];
		
		listChildFiles(new File(path));
		
		return null;
	}
	
	private void listChildFiles(File dirFile){
		// listFiles returns null when dirFile is not a readable directory, and then nothing is
		// published.
		File[] files = dirFile.listFiles(filter);
		
		if(files != null){
			if(comparator != null){
				// Sorting before the loop makes the published order follow the comparator, for
				// example with directories first when a factory comparator is used.
				Arrays.sort(files,0,files.length,comparator);
			}
			
			for(File file : files){
				// Cancellation is checked for each entry, so a cancelled scan stops at the next
				// file on every recursion level.
				if(isCancelled()){// 停止扫描任务
					return ;
				}
				
				if(isOnlineCache(file.getAbsolutePath())){
					continue;
				}
				
				if(!file.isHidden()){// 不显示隐藏文件
					ImportFileInfo importFile = new ImportFileInfo(file.getAbsolutePath());
					
					if(file.isDirectory()){
						if(isDFS){
							// publishProgress follows the recursive call, so every descendant is
							// published before this directory's own entry.
							listChildFiles(file);
						}else{
							File[]childs = file.listFiles(filter);

							if(childs != null){
								// The count uses the same filter, so it includes only entries the
								// filter accepts, and hidden entries are counted too.
								importFile.setChildCount(childs.length);
							}
						}
					}else if(filter instanceof BookFilter && isBookOnShelf(file)){
						importFile.setImported(true);
					}
					
					publishProgress(importFile);
				}
			}
		}
	}
	
	private boolean isBookOnShelf(File bookFile){
		String filePath = bookFile.getName();
		
		try{
			// The extension is matched anywhere in the name, not only at its end, so "a.pdz.bak"
			// also takes this branch.
			if(filePath.toLowerCase().lastIndexOf(".pdzx") > -1
					|| filePath.toLowerCase().lastIndexOf(".pdz") > -1){
				String bookId;
				
				if (filePath.toLowerCase().lastIndexOf(".pdzx") > -1) {
					// The book id is the part of the name before the extension, so "10023.pdzx"
					// gives "10023".
					bookId = filePath.substring(0, filePath.toLowerCase()
							.lastIndexOf(".pdzx"));
				}else{
					bookId = filePath.substring(0, filePath.toLowerCase()
							.lastIndexOf(".pdz"));
				}

				File bookDirectory = Util.getBookDirectory(bookId);
				
				// A file inside its book's own directory is checked by id on the shelf; a file
				// anywhere else is looked up by its absolute path.
				if (bookFile.getParentFile().equals(bookDirectory)) {
					return shelfDao.isExist(bookId);
				}else{
					return bookDao.existPath(bookFile.getAbsolutePath());
				}
			}else{
				return bookDao.existPath(bookFile.getAbsolutePath());
			}
		}catch(NumberFormatException e){
			// If a NumberFormatException is thrown during the id-based lookup, the check falls
			// back to the path lookup.
			return bookDao.existPath(bookFile.getAbsolutePath());
		}
	}
	
	private boolean isOnlineCache(String filePath){
		// A plain substring test on the absolute path, written with forward slashes.
		return filePath.indexOf("ssreader/online_cache") > -1;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(listener != null){
			listener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// A cancelled task does not report completion to the listener.
		if(listener != null && !isCancelled()){
			listener.onPostExecute(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		
		if(values != null && values.length > 0 && listener != null){
			// Only the first value is forwarded, since publishProgress is called with one item at
			// a time.
			listener.onUpdateProgress(values[0]);
		}
	}
	
	public FileFilter getFilter() {
		return filter;
	}

	public void setFilter(FileFilter filter) {
		this.filter = filter;
	}

	public Comparator<File> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public AsyncTaskListener getListener() {
		return listener;
	}

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}
	
	public void setDFS(boolean isDFS){
		this.isDFS = isDFS;
	}
	
	public void setShelfDao(IShelfDao shelfDao){
		this.shelfDao = shelfDao;
	}
	
	public void setBookDao(IBookDao bookDao){
		this.bookDao = bookDao;
	}
}
