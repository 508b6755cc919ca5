package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.bookshelf.util.BitmapUtil;
import com.elnoren.bookshelf.util.IniReader;
import com.elnoren.util.Md5Util;
import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.SecurityUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

/**
 * Imports the files given to setSelectedFile into the shelf on a background thread.
 * setSelectedFile, setShelfDao and setBookDao must be called before execute, because these fields
 * are read directly.
 */
public class ImportBooksTask extends MyAsyncTask<Void, ImportFileInfo, Void>{
	private Context mContext;
	
	private IBookDao bookDao;
	private IShelfDao shelfDao;
	private EpubParser epubParser;
	private PdgParserEx parser;

	private MuPDFCore mupdfCore;
	
	private String uniqueId;
	private AsyncTaskListener listener;
	private Collection<ImportFileInfo>selectedFiles;
	
	public ImportBooksTask(Context mContext){
		this.mContext = mContext;
		this.epubParser = EpubParser.getInstance(this.mContext);
		this.parser = new PdgParserEx();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		importBooks2Shelf(selectedFiles);
		
		return null;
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
		
		if(listener != null){
			listener.onPostExecute(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		
		if(values != null && values.length > 0 && listener != null){
			listener.onUpdateProgress(values[0]);
		}
	}
	
	private void importBooks2Shelf(Collection<ImportFileInfo>selectedFiles){
		
		// Entries of type -1 are skipped without any progress update. Every other entry publishes
		// exactly once, whether or not it was imported.
		for(ImportFileInfo file : selectedFiles){
			int bookType = getBookType(file);
			
			if(bookType > -1){
				Book book = openBook(file,bookType);
				
				if(book != null){
					file.setImported(true);
					publishProgress(file);
				}else{
					publishProgress(file);
				}
			}
		}
	}
	
	public Book openBook(File bookFile, int bookType) {
		
		Book book = getBookInfo(bookFile, bookType);
		
		// An ssid not yet on the shelf is inserted; a known ssid refreshes the existing record
		// through bookDao.
		if (book != null && !shelfDao.isExist(book.getSsid())) {
			shelfDao.insert(book);
		}else if(book != null){
			// 更新书籍
			bookDao.update(book);
		}else{
			return null;
		}
		
		// A folder under homeFolder named by the MD5 of the book path is moved to the book
		// directory, but only if the book directory does not exist yet. Existing data is never
		// overwritten.
		String bookPath = book.getBookPath();
		String bookMd5 = Md5Util.strToMd5(bookPath);
		File tmpBookFolder = new File(ConstantModule.homeFolder.getAbsolutePath() + File.separator +
				bookMd5);
		Log.e("folder test", "tmpBookFolder" + tmpBookFolder);
		File bookFolder = UtilBookshelf.getBookDirectory(book);
		
		if (!bookFolder.exists() && tmpBookFolder.exists()) {
			tmpBookFolder.renameTo(bookFolder);
		}
		
		// Type 0 is pdz. A Cover.jpg next to the book is copied only when no cover file exists
		// yet, so an existing cover is kept. mkdir creates a single level only.
		if (bookType == 0) {
			// pdz书籍:将书籍所在目录下的Cover.jpg复制为封面
			File bookFileDir = bookFile.getParentFile();
			
			File coverFileFrom = new File(bookFileDir, "Cover.jpg");
			
			if (coverFileFrom.exists()) {
				File coverFileTo = UtilBookFileCover.getCoverFile(book.ssid);
				
				if (!coverFileTo.getParentFile().exists()) {
					coverFileTo.getParentFile().mkdir();
				}

				if (!coverFileTo.exists()) {
					FileManager fileManager = new FileManager();
					fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(),
							coverFileTo.getName());
				}
			}
		}
		
		return book;
	}
	
	/**
	 * Type codes are 0 pdz, 1 epub, 2 pdf, 3 pdg directory, 4 txt and 5 pdzx. Any other value
	 * returns null.
	 */
	public Book getBookInfo(File bookFile, int bookType) {
		
		Book bookInfo = null;
		
		if (bookType == 0) {
			bookInfo = getPdzBookInfo(bookFile);
			if (bookInfo == null) {
				return null;
			}
		} else if (bookType == 1) {
			Book epubBook = epubParser.getBookInfo(
					bookFile.getAbsolutePath(), "com/elnoren/document/Book");
			
			// An epub with neither a title nor cover data is treated as unreadable and not
			// imported.
			if (epubBook.title == null && epubBook.coverData == null) {
				return null;
			}
			
			bookInfo = getEpubBookInfo(epubBook, bookFile);
			
			Bitmap coverBitmap = null;
			File coverFile = Util.getCoverFile(bookInfo);
			
			// A cover is written only if none exists and the embedded bytes decode to a bitmap.
			if (!coverFile.exists()) {
				if (epubBook.coverData != null) {
					coverBitmap = BitmapUtil.decodeBitmapByArray(epubBook.coverData);
				}
				
				if (coverBitmap != null) {
					BitmapUtil.saveBitmap2jpg(Util.getBookDirectory(bookInfo),
							"Cover.jpg", coverBitmap);
				}
			}
		} else if (bookType == 3) {
			bookInfo = getPdgBookInfo(bookFile);
		} else if (bookType == 2) {
			bookInfo = getPdfBookInfo(bookFile);
			
			UtilBookshelf.getPdfBookCover(bookFile, bookInfo.ssid,mContext);
		} else if (bookType == 4) {
			bookInfo = getTxtBookInfo(bookFile);
		} else if (bookType == 5) {
			bookInfo = getPdzxBookInfo(bookFile);
		}
		
		if (bookInfo != null) {
			try {
				// If the checksum fails, the error is logged and the book is still returned
				// without an md5.
				bookInfo.setMd5(SecurityUtils.getFileMD5CheckNum(bookFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bookInfo;
	}
	
	private Book getPdzBookInfo(File bookFile) {
		PdzReader pdzReader = new PdzReader();
		Book bookInfo = pdzReader.getMetaData(bookFile.getAbsolutePath());
		
		if (bookInfo != null) {
			bookInfo.setBookType(0);// 标记为pdz格式的书籍;
			bookInfo.setBookPath(bookFile.getAbsolutePath());
			bookInfo.setCompleted(1);// 设置未删除
		}
		
		return bookInfo;
	}
	
	private Book getEpubBookInfo(Book epubBook,File epubFile){
		Book bookInfo = new Book();
		setBookInfo(bookInfo, epubBook);
		
		// 生成ssid
		String bookId = UtilBookshelf.getBookSsid(epubFile);
		
		bookInfo.setSsid(bookId);
		bookInfo.setSsid(bookInfo.getSsid());
		bookInfo.setBookType(1);// 标记为epub格式的书籍;
		bookInfo.setBookPath(epubFile.getAbsolutePath());
		bookInfo.setCompleted(1);// 设置未删除
		
		return bookInfo;
	}
	
	private Book getTxtBookInfo(File txtFile){
		Book bookInfo = new Book();
		String tmpFileName = txtFile.getName();
		// 生成ssid
		String bookId = UtilBookshelf.getBookSsid(txtFile);
		
		bookInfo.setSsid(bookId);
		bookInfo.setSsid(bookInfo.getSsid());
		bookInfo.setBookPath(txtFile.getAbsolutePath());
		bookInfo.setBookType(4);// 标记为txt格式的书籍;
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);// 设置未删除
		
		return bookInfo;
	}
	
	@SuppressLint("DefaultLocale")
	private Book getPdzxBookInfo(File pdzxFile){
		PdzReader pdzReader = new PdzReader();
		Book bookInfo = pdzReader.getMetaData(
				pdzxFile.getAbsolutePath());
		
		if (bookInfo != null) {
			bookInfo.setBookType(5);// 标记为pdzx格式的书籍;
			bookInfo.setBookPath(pdzxFile.getAbsolutePath());
			bookInfo.setCompleted(1);// 设置未删除
		}
		
		if (bookInfo == null) {
			return null;
		}
		
		// 获取书籍原始文件名称
		String filePath = pdzxFile.getName();
		// The id is the file name up to the last ".pdzx", matched case-insensitively. Example:
		// "12345678.PDZX" gives "12345678".
		String bookId = filePath.substring(0, filePath.toLowerCase().lastIndexOf(".pdzx"));
		
		// 以文件名为ssid的书籍目录
		File bookDirectory = Util.getBookDirectory(bookId);
		
		// Only when the file sits in the book directory named after that id does the file name
		// become the ssid. book_source is set to 2 only if the metadata ssid already matched.
		if (pdzxFile.getParentFile().equals(bookDirectory)) {
			// 书籍位于自身目录下时,ssid通过文件名获得
			if (bookId.equals(bookInfo.ssid)) {
				bookInfo.book_source = 2;
			}
			
			bookInfo.setSsid(bookId);
		}
		
		// 设置书籍封面
		File coverFile = Util.getCoverFile(bookInfo);
		
		// The cover comes from an epub converted from the pdzx, and only when no cover file exists
		// yet.
		if (!coverFile.exists()) {
			String epubPath = UtilBookshelf.getPdzxToEpubBookPath(
					parser, pdzxFile.getAbsolutePath(),uniqueId);
			
			UtilBookshelf.getEpubBookCover(epubPath, epubParser, bookInfo.ssid);
		}
		
		return bookInfo;
	}
	
	private Book getPdgBookInfo(File bookFile) {
		Book bookInfo = null;

		// A pdg book is a directory; anything else yields null.
		if (bookFile.exists() && bookFile.isDirectory()) {
			File bookInfoFile = new File(bookFile.getAbsolutePath()
					+ File.separator + "bookinfo.dat");

			if (bookInfoFile.exists()) {
				try {
					bookInfo = new Book();

					IniReader iniReader = new IniReader(
							bookInfoFile.getAbsolutePath());
					String bookName = iniReader.getValue(
							"General Information", "书名");
					String bookAuthor = iniReader.getValue(
							"General Information", "作者");
					String pageCount = iniReader.getValue(
							"General Information", "页数");
					String bookSSid = iniReader.getValue("General Information",
							"SS号");
					String publishDate = iniReader.getValue(
							"General Information", "出版日期");

					// 特殊书籍判定
					if (bookSSid == null || bookSSid.trim().length() < 4) {
						bookInfo.setSsid(Md5Util.strToMd5(bookFile
								.getAbsolutePath()));
					} else {
						bookInfo.setSsid(bookSSid);
					}

					bookInfo.setTitle(bookName);
					bookInfo.setAuthor(bookAuthor);
					bookInfo.setPublishdate(publishDate);
					// An unparsable page count is logged and the page number is left unset.
					if (pageCount != null && !pageCount.trim().equals("")) {
						try {
							bookInfo.setPageNum(Integer.parseInt(pageCount.trim()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					bookInfo.setBookPath(bookFile.getAbsolutePath());// 设置书籍路径
					bookInfo.setBookType(3);// 标记为pdg格式的书籍;
					bookInfo.setCompleted(1);// 设置未删除
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Without bookinfo.dat, the directory name is split at its first underscore into
				// title and ssid. Example: "Title_12345678" gives title "Title" and ssid
				// "12345678". With no underscore, the whole name is the title and the ssid is the
				// path MD5.
				String bookFileName = bookFile.getName();
				int index = bookFileName.indexOf('_');
				String bookName;
				String bookSSid;
				if (index == -1) {
					bookInfo = new Book();
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setTitle(bookFileName);
					bookInfo.setSsid(Md5Util.strToMd5(bookFile
							.getAbsolutePath()));
					bookInfo.setCompleted(1);
				} else {
					bookName = bookFileName.substring(0, index);

					bookSSid = bookFileName.substring(index + 1);

					// 特殊书籍判定
					if (bookSSid == null || bookSSid.length() < 4) {
						bookSSid = Md5Util.strToMd5(bookFile.getAbsolutePath());
					}
					if (TextUtils.isEmpty(bookSSid)) {
						return null;
					}
					bookInfo = new Book();
					bookInfo.setSsid(bookSSid);
					bookInfo.setTitle(bookName);
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);// 标记为pdg格式的书籍;
					bookInfo.setCompleted(1);// 设置未删除
				}

				// In this branch, the page count is the number of .pdg files directly inside the
				// directory.
				bookInfo.setPageNum(getPdgFileCount(bookFile));
			}
		}

		return bookInfo;
	}
	
	private Book getPdfBookInfo(File pdfFile) {

		Book bookInfo = new Book();
		String tmpFileName = pdfFile.getName();

		// 生成ssid
		String bookId = Md5Util.strToMd5(pdfFile.getAbsolutePath());
		bookInfo.setSsid(bookId);
		bookInfo.setBookPath(pdfFile.getAbsolutePath());
		bookInfo.setBookType(2);// 标记为pdf格式的书籍;
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);// 设置未删除
		
		return bookInfo;
	}
	
	private void setBookInfo(Book book, Book epubBook) {
		book.setTitle(epubBook.title);
		book.setAuthor(epubBook.author);
		book.setSubject(epubBook.subject);
		book.setPublisher(epubBook.publisher);
		book.setPublishdate(epubBook.publishdate);
	}
	
	private int getBookType(File file){
		int bookType = -1;
		
		// Single files are typed by their extension including the dot, e.g. ".epub". A directory
		// counts as pdg only if it directly holds at least one .pdg file.
		if(file.isFile()){// 单本文件
			String fileName = file.getName();
			int index = fileName.lastIndexOf('.');
			
			if(index > -1){
				String ext = fileName.substring(index);
				
				bookType = Book.getBookType(ext);
			}
		}else if(isContainPdgFile(file)){
			bookType = 3;
		}
		
		return bookType;
	}
	
	public boolean isContainPdgFile(File file){
		return getPdgFileCount(file) > 0;
	}
	
	private int getPdgFileCount(File dir){
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Only direct children are counted, with ".pdg" matched case-insensitively. When
				// listFiles returns null, the count is 0.
				return pathname.isFile()
						&& pathname.getAbsolutePath().toLowerCase().endsWith(".pdg");
			}
		};
		
		File[] childFiles = dir.listFiles(filter);
		
		return childFiles == null ? 0 : childFiles.length;
	}
	
	public void setShelfDao(IShelfDao shelfDao){
		this.shelfDao = shelfDao;
	}
	
	public void setBookDao(IBookDao bookDao){
		this.bookDao = bookDao;
	}
	
	public void setSelectedFile(Collection<ImportFileInfo>selectedFiles){
		this.selectedFiles = selectedFiles;
	}
	
	public AsyncTaskListener getListener() {
		return listener;
	}

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}
	
	public void setUniqueId(String uniqueId){
		this.uniqueId = uniqueId;
	}
}
