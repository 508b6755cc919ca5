/*
 * Gathers the state a reader screen needs to open one book and keeps it in public fields: read and
 * book type codes, page counts per page type, start page, certificate, metadata, bookmarks and the
 * BitmapManager that renders pages. openBook reads the launching Intent and picks a branch, either
 * by file extension for ACTION_VIEW or by the fromType extra. That branch calls an open routine
 * (openPdz, openPdzx, openPdf, openPdg, openEpub, or the online and picture setups), which checks
 * the certificate and configures bmManager and the static parsers. openBook then fills pageInfo,
 * builds mMapPageTypeInfos and restores the current page from the default bookmark. The caller
 * must assign bmManager, bookDao, uniqueId and pdgInfo and call setHomeFolder before openBook;
 * closeBook releases parsers and cached files.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.bookCert;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.PdzReader;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.CheckBookCert;
import com.elnoren.reader.util.PdgNameUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.DownloadData;
import com.elnoren.util.EpubParser;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.StringParser;
import com.elnoren.util.UserLibInfoHandler;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.Util;
import com.elnoren.util.certHandler;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.Login;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookReaderInfo {
	public static final String TAG = BookReaderInfo.class.getName();

	//阅读器对用户信息的附加信息
	public String extraUserName = "";

	/**
	 * Filled from the extra_cloud_svr Intent extra in openBook; nothing else in this class reads
	 * it.
	 */
	public String extraCloudSvr = "";//预留字段

	/**
	 * Set to true in openBook when a non-empty extra_user_name extra arrives; the users database
	 * is then closed and UsersUtil is given the flag and the name.
	 */
	public boolean extraRead = false;

	/**
	 * Together with mExtraPageNo, read from the page_type and page_no extras; when both are
	 * positive, getDefaultBookmark opens that page instead of the saved bookmark.
	 */
	public int mExtraPageType = 0;

	public int mExtraPageNo = 0;
	
	/**
	 * isOnlineRead treats every non-zero value as online, so picture mode (2) also counts.
	 */
	public int mReadType = 0;//0 == 本地; 1 == 在线阅读; 2 == 从图片打开

	/**
	 * Besides the listed codes, the code also stores values returned by pdgParser.getBookType (1,
	 * 2 and 4 are tested) and 5 for pdzx; getBookCert, getMetaData and getPageInfo branch on
	 * these. openPdzx and getPdzxInfo end by switching to 101, and mupdf sets 100.
	 */
	public int mBookType = 0; //50 == pdg; 51 == pdg with InfoRule.dat; 100 == pdf; 101 == epub; 102 == txt

	/**
	 * Epub font size; taken from the fontSize preference when it is positive and refreshed from
	 * epubParser when the default bookmark is saved.
	 */
	public int mFontSize = 0;
	
	public int mEpubPageStatus = 0;
	
	public BookmarkMgrEx bookmarkMgr;
	
	/**
	 * Saved default bookmark for ssId. getDefaultBookmark uses this cached copy for epub and txt
	 * books and re-reads the bookmark for all other types.
	 */
	public Map<String, Object> mapDefaultBookmark;
	
	/**
	 * Maps page type (1 to 9) to the number of pages of that type; key 6 holds the body page
	 * count, the same value as mTotalPage.
	 */
	public HashMap<Integer, Integer> pageInfo;
	
	/**
	 * One PageTypeInfo per page type 1 to 9, built by initMapPageTypeInfos so that a jump of the
	 * form "type + page number" can be resolved.
	 */
	public HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
	
	/**
	 * setHomeFolder points both font paths at the same bundled font file under homeFolder;
	 * openEpub later overwrites mFontFilePathEng with the book's record folder.
	 */
	public String mFontFilePath;
	
	public String mFontFilePathEng;
	
	public String mFontName;
	
	public String mFontNameEng;
	
	/**
	 * Set from the Intent path for ACTION_VIEW and again in mupdf.
	 */
	public String mBookPath;
	
	/**
	 * Body page count; openBook passes it to bmManager.setCount and initMapPageTypeInfos copies it
	 * into pageInfo key 6.
	 */
	public int mTotalPage;

	/**
	 * Not created here: the caller must assign it before setHomeFolder or openBook, both of which
	 * call it right away.
	 */
	public BitmapManager bmManager;
	
	/**
	 * Assigned by the caller; openBook uses it to register files opened directly and to look up
	 * bookcase entries by ssId.
	 */
	public IBookDao bookDao;
	
	/**
	 * May stay null; the bookmark methods then do nothing. getBookCert and judgeUserBinding parse
	 * it as an int when they launch Login.
	 */
	public String ssId;		//书籍Id

	/**
	 * Set by checkBookCert from the parsed certificate XML; parseMetaData reports success only
	 * while it is non-null, and the open routines read the book key from it.
	 */
	public bookCert certData;
	
	//privatebook start
	public int bookFromType;//0 == local to open book; 1 == online to open book；2==open book from bookcase but not be added；3==open book from photo to book；
	
	/**
	 * Device identifier assigned by the caller; it is passed to every getCert call and to the
	 * UsersUtil user and binding lookups.
	 */
	public String uniqueId;

	/**
	 * Filled by judgeUserBinding together with libBindingNums: both arrays have the list's size,
	 * and index i of each comes from the same ULibInfo.
	 */
	public int []libIds;
	public int []libBindingNums;
	//privatebook end
	
	public String mBookTitle;
	
	/**
	 * Page to show; starts at body page 1 (type 6) and is replaced by getDefaultBookmark.
	 */
	public PageInfo mCurPage;
	
	/**
	 * Fallback used by setDefaultBookmark when mCurPage carries no rendered page data.
	 */
	public PageInfo mLastLoadedPage;
	
	/**
	 * Root folder for pdf_cache, online_cache, the per-book epub record folders and the pdzx_temp
	 * files.
	 */
	public File homeFolder;
	
	/**
	 * Absolute path of the pdf_cache folder, not a single file: openPdzCommon writes decoded PDFs
	 * into it and deletePdfCache empties it.
	 */
	public String pdfCacheFile;
	
	//最大屏幕宽度
	public int mScreenWidth;
	
	//最大屏幕高度
	public int mScreenHeight;
	
	/**
	 * Supplies the epub page margins in dp that openEpub converts to pixels.
	 */
	public ScreenParam mScreenParam;
	
	/**
	 * Book parsed from the metadata XML by parseMetaData; openPdz takes the title and page count
	 * from it.
	 */
	public Book metaData;
	
	public Activity mActivity;
	
	//rule
	private File infoRuleFile;
	
	/**
	 * Assigned by the caller; getPdgInfo adds up the pdg files into its pageInfo and start and end
	 * pages, and openPdg and getUserName read them.
	 */
	public PdgInfo pdgInfo;
	
	/**
	 * Created on the thread that builds this object; the InfoRule.dat download thread posts its
	 * completion back through it.
	 */
	public Handler handler;
	
	/**
	 * The parser fields are static, so all instances share them; initParsers creates the pdg and
	 * pdf parsers only once.
	 */
	public static pdzParser pdfparser;
	
	public static PdgParserEx pdgParser;
	
	public static EpubParser epubParser;
	
	/**
	 * Created on the first mupdf call and destroyed and cleared in closeBook, so the next book
	 * gets a new core only after closeBook has run.
	 */
	public static MuPDFCore mupdfCore;
	
	/**
	 * PathResponse read from the resdata extra for online and picture reads; supplies ssId, page
	 * counts, the book URL and the media type.
	 */
	public PathResponse resData;
	
	/**
	 * First body page; openBook raises values below 1 to 1 before passing it to bmManager.
	 */
	public int startPage;
	
	public String workSpace;
	
	/**
	 * Assigned by the caller; checksClient waits on it and casts it to HttpAsyncClient.
	 */
	public HttpAsyncClientProvider httpClientProvider;

	public BookReaderConfig mBookReaderConfig;
	
	public BookReaderInfo(Activity activity) {
		mActivity = activity;
		initMember();
	}

	/**
	 * Loops on isReady until the provider reports ready, then returns the provider itself as an
	 * HttpAsyncClient. The loop holds the calling thread the whole time, so here it is called only
	 * from the download thread.
	 */
	public HttpAsyncClient checksClient() {
		
		boolean bReady = false;
		
		while (!bReady) {
			
			bReady = httpClientProvider.isReady();
		}
		
		return (HttpAsyncClient) httpClientProvider;
	}
	
	/**
	 * Runs on a new thread: it makes online_cache/<ssid>/InfoRule.dat under homeFolder and fetches
	 * the file from the same server folder as the book. It then posts inforulefileDownloadFinished
	 * to the handler so the page counts are read on the handler's thread.
	 */
	private void downloadInfoRuleDat () {
		
		Thread t = new Thread(){ 
			public void run() {
				
				try {
					
					File onlineCacheFolder = new File(homeFolder, "online_cache");
					
					if (!onlineCacheFolder.exists()) {
						onlineCacheFolder.mkdirs();
					}
					
					String ssid = resData.getSSId();
					
					File bookFolder = new File(onlineCacheFolder, ssid);
					
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					
					String datFilePath = "InfoRule.dat";
					infoRuleFile = new File(bookFolder, datFilePath);
					// bmManager gets the rule file path at once, before the file may hold any
					// data.
					bmManager.setInfoRule(infoRuleFile);
					//check exist and size
					if (!infoRuleFile.exists()) {
						
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else if (infoRuleFile.length() > 0) {
						// A non-empty file is treated as complete, so the completion is posted and
						// nothing is downloaded.
						handler.post(new Runnable() {
							  @Override
							  public void run() {
								  inforulefileDownloadFinished();
							  }
						  }); 
						//already download over
						return ;
					}
					
					DownloadData dl = new DownloadData();
					
					// Blocks this background thread until the HTTP client is ready.
					HttpAsyncClient client = checksClient();
					
					//build url
					String url = resData.getBookUrl().substring(0, resData.getBookUrl().lastIndexOf("/") + 1);
					
					String infoRuleUrl = String.format("%s%s", url, "InfoRule.dat");
					
					dl.downloadSync(client, infoRuleUrl, infoRuleFile);
					
					handler.post(new Runnable() {
						  @Override
						  public void run() {
							  inforulefileDownloadFinished();
						  }
					  }); 
				
				} catch (Exception e) {
					return;
				}
			 } 
		};

		t.start();
	}
	
	/**
	 * Acts only for online reads (mReadType 1) of pdf-pdg books (51) once the rule file exists.
	 * Index 0 of the parser's array is skipped; each later index is a page type, and its count is
	 * forced to 0 when resData.pageInfo has no entry for that type. For example, with the array
	 * [x, 3, 2, ..., 250] and no type 2 in resData, type 2 stores 0. A null result shows the
	 * open_book_error toast and finishes the activity.
	 */
	public void inforulefileDownloadFinished() {
		
		if (mReadType == 1 && mBookType == 51 &&
				infoRuleFile != null && infoRuleFile.exists()) {
			
			//init pageinfo
			int []pageInfo = pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
			
			if (pageInfo != null) {
				
				int max = pageInfo.length;
				for (int nPageType = 1; nPageType < max; nPageType++) {
					
					Integer integer = resData.pageInfo.get(nPageType);
					
					int nNo = pageInfo[nPageType];
					
					if (integer == null && nNo>0) {
						nNo = 0;
					}
					
					this.pageInfo.put(nPageType, nNo);
				}
				
				// Body page count comes from page type 6 of the rule file.
				mTotalPage = this.pageInfo.get(6);
				
			} else {
				
				Toast.makeText(mActivity, Res.getResourceId(mActivity, "string", "open_book_error"), 0).show();
				mActivity.finish();
			}
		}

	}
	
	/**
	 * Returns 0 when the folder already exists or was created, -1 for an empty path and -3 when
	 * mkdir fails; mkdir makes only the last path segment, so the parent must already exist.
	 */
	private int checkAndCreateDirectory(String path)
	{
		int ret = 0;
		
		if(path == "")
		{
			ret = -1;
			return ret;
		}
		
		File dirFile = new File(path);
		if(!(dirFile.exists() && dirFile.isDirectory()))
		{
			boolean creadok = dirFile.mkdir();
			if(!creadok)
			{
				ret = -3;
			}
		}
		return ret;
	}
	
	/**
	 * Picture mode (read type 2): page numbers continue from startPage, so with startPage 5 and 10
	 * pages mTotalPage becomes 14. bmManager is configured fully here because openBook skips the
	 * open routines for this route.
	 */
	private void fromPic(Bundle extras) {
		mReadType = 2;
		
		String title = extras.getString("title");
		resData = (PathResponse) extras
				.getSerializable("resdata");
		startPage = extras.getInt("startPage", 1);
		ssId = resData.getSSId();
		
		mTotalPage = startPage + resData.getPages() - 1;
		mBookTitle = title;

		bmManager.setCount(mTotalPage);
		bmManager.setStartPage(startPage);
		bmManager.setPathResponse(resData);
		bmManager.setParser(pdgParser);
		bmManager.setPdfParser(pdfparser);
		
		String userName = UsersUtil.getCurUserName();
		bmManager.setUserName(userName);
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);
	}
	
	/**
	 * Returns false only when openPdz, openPdzx or getPdzxInfo fails or a bookcase ssId has no
	 * database row. Other routes return true even when the file is missing. After the open routine
	 * it clamps startPage, builds the page-type map, pushes the counts to bmManager and restores
	 * the bookmark.
	 */
	public boolean openBook() {
		
		// Screen size must reach bmManager before any page is laid out.
		bmManager.updateScreenInfo(mScreenWidth, mScreenHeight);
		//check the intent action is ACTION_VIEW 
		Intent intent = mActivity.getIntent();
		String action = intent.getAction();
		this.extraUserName = intent.getStringExtra("extra_user_name");
		if(this.extraUserName != null && extraUserName.length() > 0){
			this.extraRead = true;
			//强制关闭数据库
			UsersDbHelper.close();
		}
		// A missing extra defaults to 0, which getDefaultBookmark treats as "no requested page".
		this.mExtraPageType = intent.getIntExtra("page_type", 0);
		this.mExtraPageNo = intent.getIntExtra("page_no", 0);
		UsersUtil.setExtraRead(this.extraRead);
		UsersUtil.setExtraUserName(this.extraUserName);

		this.extraCloudSvr = intent.getStringExtra("extra_cloud_svr");//暂时无用
		
		if (Intent.ACTION_VIEW.equals(action)) {
			
			mReadType = 0;
			
			String filePath = Uri.decode(intent.getDataString());
			filePath = filePath.replaceAll("file://", "");
			mBookPath = filePath;

			// Dispatch is by case-sensitive extension; any extension not matched below, ".pdz"
			// included, takes the pdz branch.
			if (filePath.endsWith(".pdf")) {
				//open pdf
				File aFile = new File(filePath);
				
				// Files that yield a book id are registered in the database with the Book.bookType
				// code for their format (0 pdz, 1 epub, 2 pdf, 4 txt, 5 pdzx); these are the same
				// codes the bookcase branches below dispatch on.
				ssId = Util.getBookSsid(aFile);
				
				if (!StringUtil.isEmpty(ssId)) {
					Book b = new Book();
					b.setBookType(2);
					b.setSsid(ssId);
					b.setTitle(aFile.getName());
					b.setBookPath(filePath);
					bookDao.insertIfNotExist(b);
					
					if(bookmarkMgr != null)
						mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
				}

				openPdf(filePath, null);
				
			} else if (filePath.endsWith(".epub")) {
				
				//open epub
				mBookType = 101;
				File aFile = new File(filePath);
				
				ssId = Util.getBookSsid(aFile);
				
				if (!StringUtil.isEmpty(ssId)) {
					Book b = new Book();
					b.setBookType(1);
					b.setSsid(ssId);
					b.setTitle(aFile.getName());
					b.setBookPath(filePath);
					bookDao.insertIfNotExist(b);
					
					if(bookmarkMgr != null)
						mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
				}
				
				openEpub(filePath);
				
			} else if (filePath.endsWith(".txt")) {
				
				//open txt
				mBookType = 102;
				File aFile = new File(filePath);
				
				ssId = Util.getBookSsid(aFile);
				
				if (!StringUtil.isEmpty(ssId)) {
					Book b = new Book();
					b.setBookType(4);
					b.setSsid(ssId);
					b.setTitle(aFile.getName());
					b.setBookPath(filePath);
					bookDao.insertIfNotExist(b);
					
					if(bookmarkMgr != null)
						mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
				}
				
				// Plain text is rendered through the epub parser; mBookType 102 tells the two
				// apart.
				openEpub(filePath);
			} else if (filePath.endsWith(".pdzx")) {
				// Setting 5 before openPdzx makes getBookCert use the pdg parser's certificate
				// call.
				mBookType = 5;
				
				PdzReader reader = new PdzReader();
				Book book = reader.getMetaData(filePath);
				if (book != null) {
					ssId = book.getSsid();
				}
				
				if (!StringUtil.isEmpty(ssId)) {
					Book b = new Book();
					b.setBookType(5);
					b.setSsid(ssId);
					b.setTitle(book.getTitle());
					b.setBookPath(filePath);
					bookDao.insertIfNotExist(b);
					
					if (bookmarkMgr != null)
						mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
				}
				
				if (!openPdzx(filePath)) {
					
					return false;
				}
			}
			else {
				//open pdz
				PdzReader reader = new PdzReader();
				Book book = reader.getMetaData(filePath);
				if (book != null) {
					ssId = book.getSsid();
				}
				
				if (!StringUtil.isEmpty(ssId)) {
					Book b = new Book();
					b.setBookType(0);
					b.setSsid(ssId);
					b.setTitle(book.getTitle());
					b.setBookPath(filePath);
					bookDao.insertIfNotExist(b);
					
					if (bookmarkMgr != null)
						mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
				}
				
				if (!openPdz(filePath)) {
					
					return false;
				}
			}
			
			// Fills pageInfo for the type the open routine settled on.
			getPageInfo();
			
		} else {

			// Bookcase route: fromType 2 opens the path in extInfo directly, 1 reads online, 3
			// opens from pictures, and any other value locates the stored file under homeFolder.
			Bundle extras = mActivity.getIntent().getExtras();
			//get intent from bookcase
			
			int fromType = extras.getInt("fromType", 0);
			mReadType = 0;
			bookFromType = fromType;
			
			if (fromType == 2) {

				// get extra info;
				String extraInfo = extras.getString("extInfo");

				// depub store is not save in db, need to open this file
				// directly.
				mReadType = 0;

				ssId = extras.getString("ssid");

				// The book must have a database row for its type to be known; otherwise ssId is
				// cleared and opening fails.
				Book b = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				
				if (b == null) {
					ssId = null;
					return false;
				}

				// Book.bookType codes: 0 pdz, 2 pdf, 3 pdg folder, 1 epub, 4 txt, 5 pdzx.
				if (b.bookType == 0) {
					
					String filePath = extraInfo;
					if (!openPdz(filePath)) {
						
						return false;
					}
					
				} else if (b.bookType == 2) {
					
					String filePath = extraInfo;
					openPdf(filePath, b.getTitle());
					
				} else if (b.bookType == 3) {
					
					mBookTitle = b.getTitle();
					bmManager.setBookName(b.getTitle());
					String workspace = extraInfo;
					openPdg(workspace);
					
				} else if (b.bookType ==1 || b.bookType == 4) {
					
					//epub store is not save in db, need to open this file directly. 
					String filePath = extraInfo;
					readEpubBook(b, filePath);
					
				} else if (b.bookType == 5) {
					//处理直接打开PDZX格式文件
					String filePath = extraInfo;
					b.setBookPath(filePath);
					if (!getPdzxInfo(b)) {
						return false;
					}
				}
				
			} else if (fromType == 1) {
				// online read book
				onlineReadBook();
			} else if (fromType == 3) {
				
				fromPic(extras);
			}
			else {
				
				mReadType = 0;

				ssId = extras.getString("ssid");

				Book b = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				
				if (b == null) {
					
					ssId = null;
					return false;
				}

				// For bookcase books the file location is derived from homeFolder and the Book
				// record.
				File bookFile = Util.getBookFile(homeFolder, b);

				if (b.bookType == 0) {
					
					//open pdz
					String filePath = bookFile.getAbsolutePath();
					if (!openPdz(filePath)) {
						
						return false;
					}
				} else if (b.bookType == 2) {
					//open pdf
					
					String filePath = bookFile.getAbsolutePath();
					openPdf(filePath, b.getTitle());
					
				} else if (b.bookType == 3) {
					//open pdg
					
					String filePath = bookFile.getAbsolutePath();
					mBookTitle = b.getTitle();
					bmManager.setBookName(b.getTitle());
					openPdg(filePath);
				} else if (b.bookType ==1 || b.bookType == 4) {
					//epub 
					String filePath = bookFile.getAbsolutePath();
					readEpubBook(b, filePath);
					
				} else if (b.bookType == 5) {
					//处理直接打开PDZX格式文件
					String filePath = bookFile.getAbsolutePath();
					
					b.setBookPath(filePath);
					if (!getPdzxInfo(b)) {
						return false;
					}
				}
			}
			
			// For the online route this only copies resData.pageInfo for pdg books; pdf-pdg counts
			// arrive later through the download callback.
			getPageInfo();
		}
		
		if (startPage < 1) 
			startPage = 1;
		
		bmManager.setStartPage(startPage);
		//init MapPageTypeInfos for skip to the page that formal like "indexnumber+pages"
		initMapPageTypeInfos();
		
		bmManager.setCount(mTotalPage);
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);

		// getDefaultBookmark may still replace mCurPage, so it has to run after this assignment.
		mCurPage.pageNo = startPage;
		mBookReaderConfig.initConfig(isEpubBook());
        getDefaultBookmark();

		return true;
	}
	
	/**
	 * Gets the certificate string, parses it as XML with certHandler, and returns true only when
	 * the result carries a non-empty book key. On a parse error it returns false and leaves
	 * certData unchanged.
	 */
	private boolean checkBookCert(String bookPath) {
		
		boolean bRet = false;
		
		String sCert = getBookCert(bookPath);
		
		if (sCert != null) {
			
			
			try {
				SAXParserFactory spf =SAXParserFactory.newInstance();
				SAXParser sp =spf.newSAXParser();
				XMLReader xr =sp.getXMLReader();
				certHandler myCertHandler =new certHandler();
				xr.setContentHandler(myCertHandler);
				
				xr.parse(new InputSource(new ByteArrayInputStream(sCert.getBytes())));
				
			    certData = new bookCert();
			    certData =myCertHandler.getBookCert();
				 
			} catch (Exception e) {
			     return bRet;
			 }

			if (certData != null) {
			    	
				if (!StringUtil.isEmpty(certData.getBookKey())) {
					
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * First asks for the certificate with user id "0": the pdg parser for types 1 and 5, the pdf
	 * parser for type 2, which also starts the PDF. A result starting with "ver=" is read as
	 * key=value parameters; when type is 3, the un user must be known locally. An unknown user
	 * starts Login with the user name, fromType and ssid and finishes this activity; a known
	 * user's id is used to fetch the certificate again, for types 1 and 2 only. Other types, and
	 * empty results, give null.
	 */
	private String getBookCert(String bookPath) {
		
		//String then bind to certParam to parser
		String sCertParam = null;
		
		int [] nMetaDataLen = {0};
		int [] nTotalPage = {0};
		
		if (mBookType == 1 || mBookType == 5) {
			
			sCertParam = pdgParser.getCert(bookPath, "0", uniqueId);
			
		} else if (mBookType == 2) {

			sCertParam = pdfparser.getCert(bookPath, "0", uniqueId);
			pdfparser.StartPdf(bookPath, "", "", nMetaDataLen, nTotalPage, "");
		}
		
		String tempString = null;
		
		if (sCertParam != null && sCertParam.length() > 0) {
			
			int index = sCertParam.indexOf("ver=");
			
			if (index == 0) {
				//once cert enc3 need login
				StringParser sp = new StringParser();
				
				sp.parser(sCertParam);
				
				tempString = sp.getParameter("un");
				
				String stype = sp.getParameter("type");
				
				int itype = -1;
				
				// A non-numeric type value throws NumberFormatException out of this method.
				if(stype != null)
					itype = Integer.parseInt(stype);
					
				if(itype == 3)
				{
					String userName = tempString;
					
					String uid = UsersUtil.getUserId(userName,uniqueId);
						
					if(uid == null)
					{
						//要求用户登录
						Intent it = new Intent();
						
						it.setClass(mActivity, Login.class);
						it.putExtra("loginType", 1);
						it.putExtra("userName", userName);
						it.putExtra("fromType", bookFromType);
						// Login receives ssid as an int, so ssId must be numeric here.
						it.putExtra("ssid", Integer.parseInt(ssId));
						
						mActivity.startActivity(it);
						mActivity.finish();
					}
					else
					{
						if(mBookType == 1)
						sCertParam = pdgParser.getCert(bookPath, uid, uniqueId);
						else if(mBookType == 2)
						{
							sCertParam = pdfparser.getCert(bookPath, uid, uniqueId);
							pdfparser.StartPdf(bookPath, "", "", nMetaDataLen, nTotalPage, "");
						}
					}
				}
				
			}
		}
		else {
			
			sCertParam = null;
		}
		
		return sCertParam;
	}
	
	/**
	 * Only types 1 and 2 have a parser to take metadata from; any other type returns false and
	 * leaves metaData untouched.
	 */
	private boolean getMetaData() {
		
		String sMetaDataXML = null;
		
		boolean bRet = false;
		
		if (mBookType == 1) {
			
			sMetaDataXML = pdgParser.getMetaData();
			
		} else if (mBookType == 2) {
			
			sMetaDataXML = pdfparser.getMetaData();
			
		} else {
			
			return bRet;
		}
		
		bRet = parseMetaData(sMetaDataXML);
		
		return bRet;
	}
	
	/**
	 * Reads metadata straight from the file through the pdg parser; results shorter than 4
	 * characters count as missing.
	 */
	private boolean getMetaData(String filePath) {
		//String then bind to certParam to parser
		String sMetaDataXML = pdgParser.getMetaDataEx(filePath);

		boolean bRet = false;
		
		bRet = (sMetaDataXML != null && sMetaDataXML.length() >= 4)
				? parseMetaData(sMetaDataXML) : false;
		
		return bRet;
	}
	
	/**
	 * Parses the XML into metaData with metaDataHandler; metaData changes only when parsing
	 * succeeds. The result is true only if certData is also set, so it depends on an earlier
	 * successful checkBookCert.
	 */
	private boolean parseMetaData(String sMetaDataXML) {
		
		boolean bRet = false;
		
		if (sMetaDataXML != null && sMetaDataXML.length() >= 4) {
			
			try {
				SAXParserFactory spf =SAXParserFactory.newInstance();
				SAXParser sp =spf.newSAXParser();
				XMLReader xr =sp.getXMLReader();
				metaDataHandler myMetaDataHandler = new metaDataHandler();
				xr.setContentHandler(myMetaDataHandler);	 
				xr.parse(new InputSource(new ByteArrayInputStream(sMetaDataXML.getBytes())));
				
				metaData = new Book();
				metaData = myMetaDataHandler.getBookMetaData();
				
			} catch (Exception e) {
			     return bRet;
			}
			
			if (certData != null) {
				
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Always returns true. Local books take their counts from the source that fits their type;
	 * online pdg books reuse resData.pageInfo. In every array, index 0 is not a page type and is
	 * skipped.
	 */
	private boolean getPageInfo() {
		
		boolean bRet = true;
		
		if (mReadType == 0) {
			
			if (mBookType == 101|| mBookType == 102) {
				
				// Epub and txt books record their page count at type 6 only once it is known
				// (positive).
				if (mTotalPage > 0) {
					
					this.pageInfo.put(6, mTotalPage);
				} 
				
			} else 
			
			if (mBookType == 50) {

				// Uses pdgInfo's own map, so later changes to either object are seen by both.
				this.pageInfo = pdgInfo.pageInfo;
				
			} else if (mBookType == 51) {
				//init pageinfo
				if (infoRuleFile.exists()) {
					int []pageInfo = pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					int max = pageInfo.length;
					for (int nPageType = 1; nPageType < max; nPageType++) {
						this.pageInfo.put(nPageType, pageInfo[nPageType]);
					}
					mTotalPage = this.pageInfo.get(6);
				}
			} else if (mBookType == 1) {

				int []pageInfo = pdgParser.getPageInfo();
				
				if (pageInfo != null) {
					
					// Index 0 of the pdg page array is one past the start page, so a value of 3
					// gives startPage 2.
					startPage = pageInfo[0] - 1;
					//init pageinfo
					int max = pageInfo.length;
					for (int nPageType = 1; nPageType < max; nPageType++) {
						this.pageInfo.put(nPageType, pageInfo[nPageType]);
					}
					
				}
			} else if (mBookType == 2) {
				
				int []pageInfo = pdfparser.getPageInfo();
				
				if (pageInfo != null) {
					
					int max = pageInfo.length;
					for (int nPageType = 1; nPageType < max; nPageType++) {
						this.pageInfo.put(nPageType, pageInfo[nPageType]);
					}
				}
			}
			
		} else {
			
			if (mBookType == 50) {

				pageInfo = resData.pageInfo;
				
			}
		}
		
		return bRet;
	}
	
	/**
	 * Builds an entry for each page type 1 to 9; types with no count get 0 pages, and every type
	 * starts at page 1 except the body (6), which starts at startPage. For example, startPage 3
	 * and mTotalPage 200 give type 6 the start 3 and the total 200.
	 */
	private void initMapPageTypeInfos() {
		
		if (mTotalPage > 0) {
			pageInfo.put(6, mTotalPage);
		}
		
		for (int nPageType = 1; nPageType <= 9; nPageType++) {
			
			int nTotalPage = 0;
			Integer pages = pageInfo.get(nPageType);
			if (pages != null) {
				nTotalPage = pages;
			}
			
			int nStartPage = 1;
			if (nPageType == 6) {
				nStartPage = startPage;
			}
			
			PageTypeInfo pti = new PageTypeInfo();
			pti.mPageType = nPageType;
			pti.mStartPage = nStartPage;
			pti.mTotalPage = nTotalPage;
			mMapPageTypeInfos.put(nPageType, pti);
		}
	}
	
	/**
	 * Only re-reads the display size; passing the new size to bmManager is left to the caller.
	 */
	public void changeOrientation() {
			
		setScreenWidthAndHeightValue();
	}
	
	/**
	 * Stores the default display's pixel width and height for the current orientation.
	 */
	public void setScreenWidthAndHeightValue() {
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
	}
	
	/**
	 * Creates pdf_cache under the new home folder and passes its path and the font path to
	 * bmManager, so bmManager must already be assigned.
	 */
	public void setHomeFolder(File homeFolder) {
		
		this.homeFolder = homeFolder;
		
		File pdfCacheFolder = new File(homeFolder, "pdf_cache");
		if (!pdfCacheFolder.exists()) {
			pdfCacheFolder.mkdirs();
		}
		
		mFontFilePath = homeFolder.getAbsolutePath() + "/resources/fonts/fzxh_GBK.ttf";
		mFontFilePathEng = homeFolder.getAbsolutePath() + "/resources/fonts/fzxh_GBK.ttf";
		
		pdfCacheFile = pdfCacheFolder.getAbsolutePath();
		bmManager.setPdfCacheFile(pdfCacheFile);
		bmManager.setFontFilePath(mFontFilePath);
	}
	
	/**
	 * Online route: ssid, start page, page count and title come from the resdata extra. Media type
	 * "book/pdfpdg" (compared ignoring case) selects 51 and starts the InfoRule.dat download;
	 * anything else selects 50.
	 */
	private void onlineReadBook() {
		
		mReadType = 1;//从书城读取
		
		resData = (PathResponse) mActivity.getIntent().getExtras()
				.getSerializable("resdata");
		ssId = resData.getSSId();
		
		startPage = resData.getStartPage();
		mTotalPage = resData.getPages();
		mBookTitle = resData.getBookName();
		bmManager.setBookName(resData.getBookName());
		//url must be not null.
		
		if (resData.getMediaType().equalsIgnoreCase("book/pdfpdg")) {
			mBookType = 51;	// pdf file
			
			downloadInfoRuleDat();
		} else {
			mBookType = 50;	// pdg file
		}
		
		bmManager.setPathResponse(resData);
		bmManager.setParser(pdgParser);
		bmManager.setPdfParser(pdfparser);
		
		String userName = UsersUtil.getCurUserName();
		
		bmManager.setUserName(userName);
	}

	/**
	 * Reads the screen size first, then creates the helpers; the current page starts at body page
	 * 1.
	 */
	private void initMember() {
		
		setScreenWidthAndHeightValue();
		mScreenParam = new ScreenParam(mActivity);
        mBookReaderConfig = new BookReaderConfig(mActivity);
        mCurPage = new PageInfo(6, 1);
		initParsers();
		this.handler = new Handler();
		bookmarkMgr = new BookmarkMgrEx(mActivity);
		pageInfo = new HashMap<Integer, Integer>();
		mMapPageTypeInfos = new HashMap<Integer, PageTypeInfo>();
		mExtraPageType = 0;
		mExtraPageNo = 0;
		mFontName = "默认细黑体";
		mFontNameEng = "默认黑体";
	}
	
	/**
	 * The pdg and pdf parsers are created once and then shared by every later instance; the epub
	 * parser is fetched again each time.
	 */
	private void initParsers() {
		
		if(pdgParser == null){
			pdgParser = new PdgParserEx();
		}
		if(pdfparser == null){
			pdfparser = new pdzParser();
		}
		epubParser = EpubParser.getInstance(mActivity);
	}

	/**
	 * Scans the pdg folder, then reads the bound user name from the first body page file. If there
	 * is one, the local binding must match: judgeUserBinding returning 0 has already started
	 * Login, so this method returns before bmManager gets a file path. With no bound user, the
	 * folder opens unbound.
	 */
	private void openPdg(String workspace) {
		StatWrapper.onReadPdg(mActivity);
		this.workSpace = workspace;		//string
		getPdgInfo(workspace);

		String pdgPath = workspace;
		
		String userName = getUserName(pdgPath);
		
		if(userName != null) {
			
			int result = judgeUserBinding(userName);
			
			if(result == 1)
			{//走正常流程
				bmManager.setBindingType(1);
				//set lib info
				bmManager.setLibInfo(libIds, libBindingNums);
				
				String bindingInfo = getBindingInfo(userName);
				String userNameAll = UsersUtil.getUserNameAll(userName,uniqueId);
				
				pdgParser.setBindingInfo(bindingInfo);
				pdgParser.setDid(uniqueId);
				pdgParser.setUserName(userNameAll);
				
				pdfparser.setBindingInfo(bindingInfo);
				pdfparser.setDid(uniqueId);
				pdfparser.setUserName(userNameAll);
				
			}
			else
			{
				//需要去选择页面
				return;
			}
		} 
		
		// Pdf-pdg folders read their counts from InfoRule.dat; plain pdg folders use the body
		// range, so start 1 and end 250 give 250 pages.
		if (mBookType == 51) {
			bmManager.setInfoRule(infoRuleFile);
			getPageInfo();
		} else if (mBookType == 50) {
			startPage = pdgInfo.startPage;
			mTotalPage = pdgInfo.endPage - pdgInfo.startPage + 1;
		}

		bmManager.setFilePath(workspace);
		bmManager.setParser(pdgParser);
		bmManager.setPdfParser(pdfparser);
	}
	
	/**
	 * Book.bookType 4 selects txt (102) and 1 selects epub (101); any other code stays 101. A
	 * positive saved font size replaces mFontSize before openEpub passes it to the parser.
	 */
	private void readEpubBook (Book b, String filePath) {
		
		if(ssId != null){
			mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
		}
		
		mReadType = 0;
		mBookType = 101;
		
		if (b.bookType == 4) {
			
			StatWrapper.onReadTxt(mActivity);
			
			mBookType = 102;
		} else if(b.bookType == 1){
			
			StatWrapper.onReadEpub(mActivity);
			
			mBookType = 101;
		}
		
		mBookTitle = b.getTitle();
		bmManager.setBookName(b.getTitle());
		//set font pragma
		int fontsize = getConfig("fontSize");
		if (fontsize > 0) {
			mFontSize = fontsize;
		}
		openEpub(filePath);
		
	}
	
	/**
	 * Reads an int from the ss_Config preferences in private mode (0); a missing key gives 0.
	 */
	private int getConfig(String key) {
		
    	SharedPreferences share = mActivity.getSharedPreferences("ss_Config", 0);
    	
    	return share.getInt(key, 0);
    }
	
	/**
	 * Configures the shared epub parser: fonts, record folder, margins converted from dp to px,
	 * and output size equal to the screen. The record folder is homeFolder/<id>/, where the id is
	 * ssId or, when that is blank, the MD5 of the path, so each file keeps a stable folder. Epub
	 * reading always starts at page 1.
	 */
	private void openEpub(String filePath) {
		
		bmManager.setFilePath(filePath);
		epubParser.setFontSize(mFontSize);
		epubParser.setFontTitle(mFontName);
		epubParser.setFontTitleEng(mFontNameEng);
		epubParser.setFontFilePath(mFontFilePath);
		epubParser.setFontFilePathEng(mFontFilePathEng);
		epubParser.setBackgroundColor(0, 0, 255);
		String bid = ssId;
		if (bid == null || "".equals(bid.trim())) {
			bid = Md5Util.strToMd5(filePath);
		}
		String bookRecPath = homeFolder.getAbsolutePath() + "/" + bid + "/";
		mFontFilePathEng = bookRecPath;
		if(checkAndCreateDirectory(bookRecPath) == 0) {
			Log.d("PDGPARSER","epub cachePath:"+ bookRecPath);
			epubParser.setCurrentBookRecordPath(bookRecPath);
		} else {
			Log.e(TAG, "create epub cachePath error, path:" + bookRecPath);
		}
		//set margin
	    ScreenParam.EpubMarginParam param = mScreenParam.getEpubMrginParam();
	    int lef = DisplayUtil.dp2px(mActivity, param.left);
		int right = DisplayUtil.dp2px(mActivity, param.right);
		int top = DisplayUtil.dp2px(mActivity, param.top);
		int bot = DisplayUtil.dp2px(mActivity, param.bottom);
        epubParser.setMargin(lef,top, right, bot);
		epubParser.setOutputWidth(mScreenWidth);
		epubParser.setOutputHeight(mScreenHeight);
		startPage = 1;
		bmManager.setEpubParser(epubParser);
		
	}

	/**
	 * A missing file shows file_not_exists and returns false. Type 4 goes through openPdzCommon;
	 * any other type needs a certificate with a book key. Title, page count and bmManager are set
	 * only when the metadata has a positive page count, but the method returns true once the
	 * certificate passes.
	 */
	private boolean openPdz(String filePath) {
		
		boolean bRet = false;
		StatWrapper.onReadPdg(mActivity);
		File aFile = new File(filePath);
		if (!aFile.exists()) {//file doest not exist
			Toast.makeText(mActivity, mActivity.getString(Res.getResourceId(mActivity, "string", "file_not_exists")), 0).show();
		    return bRet;
		}else {

			workSpace = aFile.getParent();
			
			mBookType = pdgParser.getBookType(filePath);
			
			if (mBookType == 4) {
				bRet = openPdzCommon(filePath);
				
			} else if (checkBookCert(filePath)) {

				getMetaData();
				
				// put continue reading function to the mainframe.
				if (metaData != null && metaData.getPageNum() > 0) {
					
					mTotalPage = metaData.getPageNum();
					mBookTitle = metaData.title;
					bmManager.setBookName(metaData.title);
					bmManager.setFilePath(filePath);
					bmManager.setParser(pdgParser);
					bmManager.setPdfParser(pdfparser);
					bmManager.setBookKey(certData.getBookKey());
				}
				
				bRet = true;	
		    } else {
		    	Toast.makeText(mActivity, mActivity.getString(Res.getResourceId(mActivity, "string", "open_book_error")), 0).show();
		    }
		}
		
		return bRet;
	}
	
	/**
	 * Gets certificate info from the pdg parser as a BookCertInfo, named by its slash-separated
	 * class path. It returns false only when the parameters fail to parse. A zero parseCert result
	 * with a non-null key decodes the file into a PDF in pdf_cache and opens it; otherwise it
	 * still returns true.
	 */
	private boolean openPdzCommon(String filePath){
		boolean rnt = false;
		//open common pdz as PDZTxt file
		BookCertInfo bookcerInfo = pdgParser.getCertEx(filePath, "1", "5110309462", "1", "1", "com/elnoren/reader/document/BookCertInfo");
		//test the return
		CheckBookCert param = new CheckBookCert();
		if(!param.parseParam(bookcerInfo)){
			return rnt;
		}
		if(param.parseCert(bookcerInfo)==0){//获取书证书成功
			//save the book key
			String bookKey = param.getBookKey();
			if(bookKey != null){
				//continue to get the page information
				getMetaData(filePath);
				File aFile = new File(filePath);
				String fileName = aFile.getName();
				// A file named "book.pdz" is decoded to pdf_cache/book.pdz.pdf.
				String pdfFile = pdfCacheFile + "/" + fileName + ".pdf";
				//use pdztxt parser to parsing file
				pdgParser.getOutputFileEx(filePath, pdfFile, bookKey);
				//open the parsed pdf
				openPdf(pdfFile,null);
			}
		}
		rnt = true;
		return rnt;
	}
	
	/**
	 * After the certificate check, it deletes stale pdzx_temp and pdzx_temp.epub files in
	 * homeFolder and decodes the book into pdzx_temp. It then opens that file as an epub (101).
	 */
	private boolean openPdzx(String filePath) {
		boolean bRet = false;
		
		if (!checkBookCert(filePath)) {
			
			Toast.makeText(mActivity, 
					mActivity.getString(Res.getResourceId(mActivity, "string", "open_book_error")), 0).show();
			return bRet;
		}
		
		String bookkey = certData.getBookKey();
		String tmpFile = homeFolder.toString() + "/pdzx_temp";
		File temp = new File(tmpFile);
		if (temp.exists()) {
			temp.delete();
		}
		
		String tmpEpubFile = homeFolder.toString() + "/pdzx_temp.epub";
		File tempEpub = new File(tmpEpubFile);
		if (tempEpub.exists()) {
			tempEpub.delete();
		}
	
		//use pdztxt parser to parsing file
		pdgParser.getOutputFile(filePath, tmpFile, bookkey);
		//open the parsed epub
		Log.d(TAG, "epubPath:" + tmpFile);
		mBookType = 101;
		openEpub(tmpFile);
		bRet = true;
		
		return bRet;
	}
	
	/**
	 * Bookcase form of openPdzx: mBookType comes from the parser first so getBookCert picks a
	 * parser by it. The decoded pdzx_temp path replaces the Book's path before readEpubBook. A
	 * failed certificate shows open_book_error and returns false.
	 */
	private boolean getPdzxInfo(Book b) {
		boolean bRet = false;
		
		String filePath = b.getBookPath();
		
		mBookType = pdgParser.getBookType(filePath);
		
		if (!checkBookCert(filePath)) {
			
			Toast.makeText(mActivity, 
					mActivity.getString(Res.getResourceId(mActivity, "string", "open_book_error")), 0).show();
		}else {
				String bookkey = certData.getBookKey();
				String tmpFile = homeFolder.toString() + "/pdzx_temp";
				File temp = new File(tmpFile);
				if (temp.exists()) {
					temp.delete();
				}
				//use pdztxt parser to parsing file
				pdgParser.getOutputFile(filePath, tmpFile, bookkey);
				b.setBookPath(tmpFile);
				readEpubBook(b, tmpFile);
			bRet = true;	
		}
		
		return bRet;
	}
	
	/**
	 * A missing file is ignored: no toast, and mTotalPage stays as it was. The title defaults to
	 * the last path segment; PDFs take an empty book key.
	 */
	private void openPdf(String filePath, String title) {
		StatWrapper.onReadPdf(mActivity);
		File aFile = new File(filePath);
		if (!aFile.exists()) {
			// file does not exist
		} else {

			int [] nMetaDataLen = {0};
			int [] nTotalPage = {0};
			if(title != null){
				mBookTitle = title;
			}else {
				mBookTitle = filePath.substring(filePath.lastIndexOf("/") + 1);
			}
			
			bmManager.setBookKey("");
			bmManager.setFilePath(filePath);
			bmManager.setParser(pdgParser);
			bmManager.setPdfParser(pdfparser);
			mupdf(filePath);
		}
	}

	/**
	 * Sets type 100 and reads the page count from MuPDFCore. A core left from an earlier book is
	 * reused unless closeBook cleared it. Errors are only printed, and mTotalPage then keeps its
	 * old value.
	 */
	private void mupdf(String filePath) {
		
		mBookPath = filePath;
		mBookType = 100;
		try {
			
			if (mupdfCore == null) {

				mupdfCore = new MuPDFCore(mBookPath);
			}
			//set font pragma
			MuPDFCore.setFontFilePath(mFontFilePath);
			
			mTotalPage = mupdfCore.countPages();
			bmManager.setMupdfCore(mupdfCore);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Each pdg file name sets mBookType; once a name marks 51, scanning stops and InfoRule.dat in
	 * the workspace takes over. Otherwise each file adds one to its page type's count in
	 * pdgInfo.pageInfo, and the lowest and highest page numbers per type are tracked. Type 6 gives
	 * pdgInfo its start and end pages.
	 */
	private void getPdgInfo (String workspace) {
		
		File rootFolder = new File(workspace);
		File []pdgFiles = rootFolder.listFiles(new PdgFilter());
		
		SparseIntArray startPageNo = new SparseIntArray();
		SparseIntArray endPageNo = new SparseIntArray();
		
		for (int nPageType = 0; nPageType <= 9; nPageType++) {
			startPageNo.put(nPageType, 0);
			endPageNo.put(nPageType, 0);
		}
		
		for (int i = 0; i < pdgFiles.length; i++) {
			
			File f = pdgFiles[i];
			String filename = f.getName();
			mBookType = PdgNameUtil.getBookType(filename);
			
			if(mBookType == 51) {
				//rule file exist
				break;
			}
			int nPageType = PdgNameUtil.getPdgFileType(filename);
			int nPageNo = PdgNameUtil.getPdgFileNo(filename);
			
			if (nPageType > 0 && nPageType <= 9) {
				
				int nTotalPage = pdgInfo.pageInfo.get(nPageType);
				pdgInfo.pageInfo.put(nPageType, nTotalPage + 1);
				
				int nStrBeg = startPageNo.get(nPageType);
				
				// 0 means no page seen yet, so the first file sets the start, and later files
				// replace it only with smaller numbers.
				if (nStrBeg > nPageNo) {
					startPageNo.put(nPageType, nPageNo);
				} else if (nStrBeg == 0) {
					startPageNo.put(nPageType, nPageNo);
				}
				
				int nEndBeg = endPageNo.get(nPageType);
				
				if (nEndBeg < nPageNo) {
					endPageNo.put(nPageType, nPageNo);
				}
			}
		}
			
		if(mBookType == 50)
		{	
			pdgInfo.startPage = startPageNo.get(6);
			pdgInfo.endPage = endPageNo.get(6);
		}
		else if(mBookType == 51)
		{
			String filename = "InfoRule.dat";
			infoRuleFile = new File(workspace, filename);
		}
	}
	
	/**
	 * Accepts names ending in ".pdg" in any letter case.
	 */
	class PdgFilter implements FilenameFilter {
        
		public boolean accept(File dir, String filename) {
			
           return isPdg(filename);
        }
        	 
        public boolean isPdg(String filename) {
       	 
       	 	filename = filename.toLowerCase();
       	 	
       	 	return (filename.endsWith(".pdg"));
        }
	}
	
	/**
	 * Txt (102) counts as an epub book because it is rendered by the epub parser.
	 */
	public boolean isEpubBook() {
		
		return (mBookType == 101 || mBookType == 102) ? true : false;
	}
	
	/**
	 * Covers pdf-pdg (51), pdf-certificate (2) and MuPDF (100) books.
	 */
	public boolean isTextPdf() {
		
		return (mBookType == 51 
				|| mBookType == 2 || mBookType == 100)? true : false;
	}
	
	/**
	 * Closes whichever parser was in use, then removes the decoded PDFs and pdzx_temp, and
	 * destroys the shared MuPDF core so the next book makes a new one.
	 */
	public void closeBook() {
		
		if(isEpubBook()) {
			
			epubParser.closeBook();
		}
		else if (pdfparser != null){
			pdfparser.EndPdf();
		}
		deletePdfCache();
		
		File temp = new File(homeFolder, "pdzx_temp");
		if(temp.exists()) {
			temp.delete();
		}
		
		if (mupdfCore != null) {
			mupdfCore.onDestroy();
			mupdfCore = null;
		}
	}
	
	/**
	 * Runs only for PDF-style types; it deletes the entries directly inside pdf_cache.
	 */
	private void deletePdfCache() {
		
		if ((mBookType == 51 ||
				mBookType == 2 ||
				mBookType == 100) &&
				pdfCacheFile != null) {
			
			File f = new File(pdfCacheFile);
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * An Intent page request takes priority. Otherwise a saved body page outside
	 * startPage..mTotalPage is reset to startPage; with start 3, total 200 and a saved page 250,
	 * it becomes 3. Epub and txt books always end at body page 1 with the saved readRecord, so the
	 * position is restored from that record, not from a page number.
	 */
	public void getDefaultBookmark() {
				
		if(mExtraPageType > 0 && mExtraPageNo > 0) {

			mCurPage = new PageInfo(mExtraPageType, mExtraPageNo);
			
		}else {

			// Without a book id, mCurPage keeps the start page that openBook set.
			if(ssId == null) {
				Log.d("goto-Page", "default-bookmark: ssid or book mark is null");
				return;
			}
			
			Map<String, Object> mapDefaultBookmark2 = mapDefaultBookmark;
			if (!isEpubBook()) {
				mapDefaultBookmark2 = bookmarkMgr.getDefaultBookmark(ssId);	
			}
			int nPageNo = startPage;
			int nPageType = 6;
			
			int size = mapDefaultBookmark2.size();
			if(size > 0) {
				
				Integer pageNo = (Integer) mapDefaultBookmark2.get("pageNo");
				nPageNo = pageNo;
				
				Integer pageType = (Integer) mapDefaultBookmark2.get("pageType");
				nPageType = pageType;
				
				if (mBookType != 101 && mBookType != 102 
						&& nPageType == 6 &&
						(nPageNo < startPage || nPageNo > mTotalPage)) {
					
					nPageNo = startPage;
				}
				
				mCurPage = new PageInfo(nPageType, nPageNo);
			}

			if(isEpubBook()) {
				
				if(mTotalPage > 0) {
					
					if (nPageNo > mTotalPage) {
						nPageType = mTotalPage;
					}
				}
				
				BookPagesInfo bookPagesInfo = null;
				if (isEpubBook()) {
					String readRecord = (String) mapDefaultBookmark2.get("readRecord");
					if(readRecord != null && !readRecord.equals("")){
						bookPagesInfo = new BookPagesInfo();
						bookPagesInfo.setRecord(readRecord);
					}
				} 
				
				mCurPage = new PageInfo(6, 1);
				mCurPage.bookPagesInfo = bookPagesInfo;
			}
		}
	}
	
	/**
	 * Chooses mCurPage if it holds rendered page data, else mLastLoadedPage, and saves it as the
	 * default bookmark. Epub saves type 6 with the font size, font path and first-word record;
	 * other types save mCurPage's type and number. Returns the chosen page, or null when nothing
	 * was saved.
	 */
	public PageInfo setDefaultBookmark() {
		
		PageInfo pageInfo = null;
		
		if (ssId!=null) {
			
			BookPageInfo bookPageInfo = null;
			
			if (mCurPage.mBookPageInfo != null) {
				
				pageInfo = mCurPage;
				
			} else if (mLastLoadedPage != null) {
				
				pageInfo = mLastLoadedPage;
			}
			
			if (pageInfo != null) {
				bookPageInfo = pageInfo.mBookPageInfo;
			}
			
			if (bookPageInfo != null) {
				
				if (isEpubBook()) {
					
					mFontSize = epubParser.getFontSize();
					mFontFilePath = epubParser.getFontFilePath();
					String sRecord = "";
					PageWordInfo pageWordInfo = bookPageInfo.mPageOutData.pageWordsInfo;
					if (pageWordInfo != null)
						sRecord = pageWordInfo.getFirstWordRecord();

					bookmarkMgr.setDefaultBookmark(ssId, 6, bookPageInfo.mPageInfo.pageNo, mFontSize,
							mFontFilePath, sRecord);
				} else {
					
					bookmarkMgr.setDefaultBookmark(ssId, mCurPage.pageType, mCurPage.pageNo, 0,
							"", "");
				}
			}
		}
		
		return pageInfo;
	}
	
	/**
	 * False when there is no book id or no page.
	 */
	public boolean hasBookmark(PageInfo pageInfo) {
		
		boolean bRet = false;
		
	    if (ssId != null && pageInfo != null) {
	    	
	    	bRet = bookmarkMgr.existBookMarkInPage(ssId, pageInfo.pageType, pageInfo.pageNo);
	    }
		
		return bRet;
	}
	
	/**
	 * Stores only the title, page type and page number; the remaining fields are passed as null or
	 * 0. A negative insert result means failure.
	 */
	public boolean addBookmark (String szTitle, PageInfo pageInfo) {
		
		//book type is epub display book mark as summary
		
		return (bookmarkMgr.insertBookmark( ssId,
				szTitle,
				pageInfo.pageType,
				pageInfo.pageNo,
				null,
				0,
				null,
				null) >= 0) ? true : false;
	}
	
	public boolean deleteBookmark(PageInfo pageInfo) {
		
		boolean bRet = bookmarkMgr.deleteBookMarkInPage(
				ssId,
				pageInfo.pageType,	//pageType
				pageInfo.pageNo);
		
		return bRet;
	}
	
	/**
	 * Any non-zero read type counts, so picture mode does too.
	 */
	public boolean isOnlineRead() {
		return mReadType != 0;
	}
	
	/**
	 * Builds the path of the first body pdg file, from pdgInfo's start page for 50 or through the
	 * rule file for 51, and asks the pdg parser for the user bound to it.
	 */
	private String getUserName(String bookPath) {
		
		String pdgName = null;
		
		//get pdg name in current page
		if (mBookType == 50) { 

			pdgName = PdgNameUtil.getPdgFileName(6, pdgInfo.startPage, 0);
			
		} else if (mBookType == 51) {
			pdgName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), 6, 1);
		}
		
		pdgName = bookPath + "/" + pdgName;

		String user = pdgParser.getBindingInfo(pdgName);
		
		return user;
		
	}
	
	private String getBindingInfo(String userName)
	{
		return UsersUtil.getBindingInfo(userName,uniqueId);
	}
	
	//return value:1 正常流程，直接打开绑定用户, 0 还没有本地用户，或者还没有符合绑定的本地用户
	private int judgeUserBinding(String userName) {

		// Returns 0 for an empty name. With no local library info, it starts Login, finishes this
		// activity and returns 0. Otherwise it returns 1 even if the XML does not parse; libIds
		// and libBindingNums are rebuilt only when a list was parsed.
		if(userName != null && userName.length() > 0) {
			
			String bindingInfo = UsersUtil.getUserLibInfo(userName,uniqueId);
			int result = 0;
			if(bindingInfo == null)
			{
				Intent it = new Intent();
				
				it.setClass(mActivity, Login.class);
				it.putExtra("loginType", 1);
				it.putExtra("userName", userName);
				it.putExtra("fromType", bookFromType);
				it.putExtra("ssid", Integer.parseInt(ssId));
				
				mActivity.startActivity(it);
				mActivity.finish();
			}
			else
			{
				result = 1;
				ArrayList<ULibInfo> infoList = null;
				
				try {
					SAXParserFactory spf =SAXParserFactory.newInstance();
					SAXParser sp =spf.newSAXParser();
					XMLReader xr =sp.getXMLReader();
					UserLibInfoHandler myCertHandler =new UserLibInfoHandler();
					xr.setContentHandler(myCertHandler);
					
					xr.parse(new InputSource(new ByteArrayInputStream(bindingInfo.getBytes())));
					
					infoList = new ArrayList<ULibInfo>();
					infoList = myCertHandler.libInfoList;
					
				} catch (Exception e) {
				     
				}
				
				if(infoList != null)
				{
					int size = infoList.size();
					libIds = new int[size];
					libBindingNums = new int[size];
					for(int i=0; i< size; i++)
					{
						ULibInfo libInfo = infoList.get(i);
						libIds[i] = libInfo.id;
						libBindingNums[i] = libInfo.bindnum;
					}
				}
			}
			return result;
		}
		return 0;
	}

}
