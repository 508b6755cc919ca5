/*
 * Produces page images and page-level text data for a reader of several book formats, choosing a
 * path from readType (local file, HTTP download of a page file, or a fetched PNG) and from
 * bookType. Page data for bookTypes 50 and 1 is turned into image bytes by PdgParserEx and decoded
 * to RGB_565 bitmaps. For bookTypes 51 and 2, pdzParser writes per-page PDF files into
 * pdfCacheFile, and short-lived MuPDFCore instances render or query them. BookType 100 uses a
 * whole-document MuPDFCore set by the caller, and bookTypes 101 and 102 forward nearly every call
 * to an EpubParser. Callers must configure parsers, paths, book key, PathResponse and screen size
 * through the setters before asking for pages, because most paths use these fields without null
 * checks. Downloads are cached under homeFolder/online_cache/<ssid>, tracked by a per-page status
 * map and the cancel/isWorking flags, and a private lock serializes pdzParser and MuPDF file work
 * between rendering and the synchronized text queries.
 */
package com.elnoren.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.PageWordInfo;
import com.elnoren.core.util.StringUtil;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.Constant;
import com.elnoren.reader.bookreader.BookPages;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.EpubParser;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The PDF query methods are synchronized on the instance and also take lock, while getBitmapData
 * takes only lock around pdzParser work, so rendering and text queries on bookTypes 51 and 2 never
 * touch the cache files at the same time.
 */
@SuppressLint("NewApi") 
public class BitmapManager
{
	/**
	 * Passed as the second argument of every MuPDFCore.setReadMode call made here, together with
	 * mReadMode.
	 */
	private static final float PDF_LIGHT_VALUE = 0.6f; 
	
	/**
	 * Prefix used by makePicUrl for readType 2 pages; the MD5 signature and the ssid_name piece
	 * are appended to it.
	 */
	private static final String PIC_BASE_URL = "http://pic.example/qk2png/";
	
	private final String TAG = "BitmapManager";
	
	private BookReaderInfo mBookReaderInfo;
	
	public BookReaderInfo getBookReaderInfo()
	{
		return mBookReaderInfo;
	}

	public void setBookReaderInfo(BookReaderInfo bookReaderInfo)
	{
		this.mBookReaderInfo = bookReaderInfo;
	}
	/**
	 * Releases the shared per-page core and nulls the field, so CalcSelNoteRect returns null until
	 * creatmuPDzCore runs again; a second call does nothing because of the null check.
	 */
	public void destroymuPDzCore()
	{
		if(muPDzCore != null)
		{
			muPDzCore.onDestroy();
			muPDzCore = null;
		}
	}
	
	/**
	 * Only bookTypes 51 and 2 open a core; for any other type the field keeps its current value. A
	 * core already held is replaced without onDestroy, so release goes through destroymuPDzCore.
	 * If the constructor throws, the exception is printed and the field is left unchanged.
	 */
	public void creatmuPDzCore(PageInfo pi)
	{
		if(bookType == 51 || bookType == 2)
		{
			String curFileName = pdfparser.getInFileName(pi.pageType, pi.pageNo);
			try
			{
				// Opens the ".pdf.pdf" file, the same name the text-query methods use, not the
				// ".pdf" file that mupdfBitmapData renders from.
				String mfile = this.pdfCacheFile + "/" + curFileName + ".pdf.pdf";
				muPDzCore = new MuPDFCore(mfile);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fallback key tried when a page cannot be opened with bookKey; when the fallback succeeds it
	 * is adopted through setBookKey for later calls.
	 */
	private final String DEFAULT_BOOK_KEY = "DEFAULT_BOOK_KEY_PLACEHOLDER";
	
	private Context context;

	/**缓存图像的下载状态*/
	private HashMap<Integer, Integer> downloadStatus;
	
	/**
	 * Cache for getImgInfo, keyed by pageNo only; the stored pageType is compared on each lookup.
	 */
	private HashMap<Integer, PageInfo> imgInfo;
	
	/**图像总数*/
	private int count;
	
	/**起始页面*/
	private int startPage = 1;
	
	/**是否是分类阅读 false-- 全本阅读*/
	private boolean categoryRead = false;
	/**书名*/
	private String bookName = "";
	/**返回的信息*/
	private PathResponse resData = null;
	
	private String filePath;
	private String bookKey;
	/**
	 * Backend selector. Values tested in this class: 50, 1 and 3 for PdgParserEx; 51 and 2 for
	 * pdzParser with per-page MuPDF files; 100 for mupdfCore; 101 and 102 for epubParser; 4
	 * appears only in setZoomInfo.
	 */
	private int bookType = 0;
	/**
	 * Source selector: 0 reads filePath directly, 1 downloads the page file named from resData's
	 * book URL, and 2 fetches a PNG from makePicUrl. Any other value makes getBitmapData return
	 * null.
	 */
	private int readType = 0;
	
	private File homeFolder;
	/**
	 * Directory where pdzParser writes per-page PDF files. Paths are built by string
	 * concatenation, so it must be set before any bookType 51 or 2 page is rendered or queried.
	 */
	private String pdfCacheFile;
	/**
	 * Sent as the HDDINFO header and also passed through Integer.parseInt for getSSAuth, so it
	 * must hold an integer string.
	 */
	private String uniqueId;
	private String mUserName;
	private String ssoiac;
	
	private PdgParserEx parser;
	private pdzParser pdfparser;
	private File infoRuleFile;
	/**
	 * Shared by getBitmapData and the PDF query methods; holding it keeps StartPdf, preparePage
	 * and MuPDFCore file opens from interleaving.
	 */
	private Object lock;
	private EpubParser epubParser;
	
	/**
	 * Set only by updateScreenInfo. mupdfBitmapData uses them to choose landscape or portrait
	 * scaling and to set maxSize to twice the screen.
	 */
	private int sWidth = 0;
	private int sHeight = 0;
	
	/**绑定的类型 0-非绑定 1-绑定*/
	private int bindingType = 0;
	/**
	 * Used in place of the status and pagenum arrays when bindingType is 1, for both PdgParserEx
	 * and pdzParser.
	 */
	private int[] libIds;
	private int[] libBindingNums;
	
	//pdz影响的数据结构
	private MuPDFCore mupdfCore;
	/**
	 * mupdfCore is the caller-supplied document core for bookType 100. muPDzCore is the per-page
	 * core from creatmuPDzCore and is read only by CalcSelNoteRect; the other query methods open
	 * their own local cores.
	 */
	private MuPDFCore muPDzCore;

	/**图像下载的状态码*/
    private int mStatusCode = 0;
	
	/**
	 * Volatile so that a cancel() from another thread is seen by the download read loop.
	 * RequestBitmapData clears it on entry, so a cancel issued before a request starts has no
	 * effect on that request.
	 */
	volatile boolean cancel = false;
	
	/**
	 * True only while RequestBitmapData runs; every return path of that method resets it.
	 */
	private boolean isWorking = false;
    
    /** 控制图片是否下载 */
    private boolean bDownloadingPic = true;

    /**
     * Applied to PdgParserEx and mupdfCore immediately by setReadMode, and to each per-page
     * MuPDFCore when it is opened.
     */
    private int mReadMode = 0;
    /**
     * Stored on MuPDFCore as a static value just before each per-page core is used.
     */
    private String mFontFilePath;

	/**
	 * downloadStatus starts empty, so getDownloadStatus returns 0 and setDownloadStatus is ignored
	 * until setCount seeds it.
	 */
	public BitmapManager(Context context)
	{
		this.context = context;
		this.downloadStatus = new HashMap<Integer, Integer>();
		this.imgInfo = new HashMap<Integer, PageInfo>();
		this.lock = new Object();
		startPage = 1;
		categoryRead = false;
	}

	public void setUserName(String username)
	{
		mUserName = username;
	}
	
	public void setSsoiac(String ssoiac)
	{
		this.ssoiac = ssoiac;
	}
	
	/**
	 * 设置图像总数
	 * @param count
	 */
	public void setCount (int count)
	{
		// Seeds status 0 for pages 1..count; count 0 or less leaves the map as it was. Entries
		// above a smaller new count are kept.
		for (int i = 1; i <= count; i ++) 
		{
			downloadStatus.put(i, 0);
		}
		this.count = count;
	}
	
	public int getCount ()
	{
		return this.count;
	}

	public void setStartPage(int spage)
	{
		this.startPage = spage;
	}
	
	public int getStartPage()
	{
		return this.startPage;
	}
	
	public void setCategoryMode(boolean cread)
	{
		this.categoryRead = cread;
	}
	
	public boolean getCategoryMode()
	{
		return this.categoryRead;
	}
	
	/**
	 * Also pushes the key into pdfparser when one is already set. setPdfParser does not forward
	 * the key, so set the parser first if the key must reach it.
	 */
	public void setBookKey(String bkey)
	{
		this.bookKey = bkey;
		if(this.pdfparser != null)
		{
			pdfparser.SetBookAuth(bkey);
		}
	}
	
	public void setFilePath(String fpath)
	{
		this.filePath = fpath;
	}
	
	public String getFilePath()
	{
		return this.filePath;
	}
	
	public void setBookName(String bookname)
	{
		this.bookName = bookname;
	}
	
	public String getBookName()
	{
		return this.bookName;
	}
	
	public void setParser(PdgParserEx fparser)
	{
		this.parser = fparser;
	}
	
	public void setPdfParser(pdzParser fparser)
	{
		this.pdfparser = fparser;
	}
    
    public void setMupdfCore(MuPDFCore muPDFcore)
    {
        this.mupdfCore = muPDFcore;
    }
	
	public void setEpubParser(EpubParser parser)
	{
		this.epubParser = parser;
	}
	
	public void setUniqueId(String uId)
	{
		this.uniqueId = uId;
	}
	
	public void setReadType(int rtype)
	{
		this.readType = rtype;
	}
	
	public void setBookType(int btype)
	{
		this.bookType = btype;
	}
	
	public int getBookType()
	{
		return this.bookType;
	}
	
	public void setInfoRule(File iFile)
	{
		this.infoRuleFile = iFile;
	}
	
	public void setPathResponse(PathResponse response)
	{
		this.resData = response;
	}
	
	public void setHomeFolder(File hFolder)
	{
		this.homeFolder = hFolder;
	}
	
	/**
	 * A width below the height selects zoom type 2 for PdgParserEx, and a width equal to or above
	 * the height selects 1; e.g. 1080x1920 gives 2 and 1000x1000 gives 1. The MuPDF output size is
	 * static, so it applies to every core, including mupdfCore and the per-page cores read by
	 * mupdfBitmapData. BookTypes 50, 1 and 3 need parser set.
	 */
	public void setZoomInfo(int resWidth, int reHeight)
	{
		if(resWidth < reHeight)
		{
			if(bookType == 50 || bookType == 1 || bookType == 3)
			{
				parser.setOutputWidth(resWidth);
				parser.setOutputHeight(reHeight);
				parser.setZoomType(2);
			}
			else if(bookType == 51 || bookType == 2 || bookType == 4 
					|| bookType == 100)
			{
				MuPDFCore.setOutputWidth(resWidth);
				MuPDFCore.setOutputHeight(reHeight);
			}
			
		}
		else
		{
			if(bookType == 50 || bookType == 1 || bookType == 3)
			{
				parser.setOutputWidth(resWidth);
				parser.setOutputHeight(reHeight);
				parser.setZoomType(1);
			}
			else if(bookType == 51 || bookType == 2 || bookType == 4 
					|| bookType == 100)
			{
				MuPDFCore.setOutputWidth(resWidth);
				MuPDFCore.setOutputHeight(reHeight);
			}
		}
	}
	
	/**
	 * Decodes a new bitmap from a framework drawable on each call.
	 */
	@SuppressWarnings("deprecation") 
	public Bitmap getDefault ()
	{
		return BitmapFactory.decodeResource(context.getResources(), android.R.drawable.arrow_down_float);
	}
	
	/**
	 * Scales the longer side down to MaxValue and keeps the aspect ratio, using integer math. E.g.
	 * 2000x1000 with MaxValue 800: the width branch gives 800x(800*1000/2000)=800x400. A square
	 * image takes the height branch. An image already within the limit is returned as the same
	 * object.
	 */
	public static final Bitmap resizeBitmap(Bitmap bitmap,int MaxValue) {
		boolean change = false;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = MaxValue;
		int newHeight = MaxValue;
		
		if(width > height){
			// 设置宽为最大值
            if(width>MaxValue){
                change = true;
                newHeight = MaxValue * height / width;
            }
		}else{
			// 设置高的最大值
            if(height>MaxValue){
                change = true;
                newWidth = MaxValue * width / height;
            }
		}
        // 重新对图片的宽高度进行设置
        if (change) {
        	bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true); 
        }
        return bitmap;
	}
	
	/**
	 * Returns the same instance when the size already matches; otherwise it returns a new scaled
	 * bitmap, and the source is not recycled here.
	 */
	public static final Bitmap resizeBitmap (Bitmap bitmap, int newWidth, int newHeight) 
	{   
	    int width = bitmap.getWidth();   
	    int height = bitmap.getHeight();
	    if (width != newWidth || height != newHeight) {
	    	bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	    }
	    return bitmap;   
	}
	
	/**
	 * Decodes with the requested config and makes the bitmap mutable on API 11 and above. When
	 * BitmapFactory returns null for data with a BMP signature, it falls back to
	 * decodeBmpByteArray. On OutOfMemoryError it clears the BookPages cache and tries once more; a
	 * second OutOfMemoryError yields null.
	 */
	private Bitmap decodeBitmapByArray(byte[] dataByte,Config cfg)
	{
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();// 解析位图的附加条件
		int imgLen = dataByte.length;
		options.inJustDecodeBounds = false;//若该值为true则解析器解码时返回null(节省内存)，但可以设置宽、高、类型。 
		options.inDither = false;// 不进行图片抖动处理
		options.inPurgeable = true;// 同时设置才会有效
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;// 设置图片可以被修改
		}
		options.inPreferredConfig = cfg;// 设置像素显示模式，优先使用本设置
		try {
            bmp = BitmapFactory.decodeByteArray(dataByte, 0, imgLen, options);
            if(bmp == null && isBmpData(dataByte)) {
                bmp = decodeBmpByteArray(dataByte, cfg);
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				BookPages.getInstance(context).clearPages();
                bmp = BitmapFactory.decodeByteArray(dataByte, 0, imgLen, options);
                if(bmp == null && isBmpData(dataByte)) {
                    bmp = decodeBmpByteArray(dataByte, cfg);
                }
			} catch (OutOfMemoryError e2) {
			}
		}
		return bmp;
	}
	
    /**
     * Checks for the two-byte BMP signature "BM". The array must hold at least two bytes.
     */
    private boolean isBmpData(byte[] dataByte) {
        return dataByte[0] == 0x42 && dataByte[1] == 0x4d;
    }
    
    /**
     * Reads little-endian BMP header fields: the pixel-data offset at byte 10, the width at 18,
     * the height at 22, and the bits per pixel at 28, divided by 8 to get bytes per pixel. Rows
     * are stored bottom-up, so source row y is written to h-y-1.
     */
    private Bitmap decodeBmpByteArray(byte[] dataByte, Config cfg) {
        Bitmap bitmap = null;
        int w, h, offset, bytes, i, j;
        i = 18;
        w = byte2int(dataByte[i]) | byte2int(dataByte[i + 1]) << 8 | byte2int(dataByte[i + 2]) << 16 | byte2int(dataByte[i + 3]) << 24;
        i = 22;
        h = byte2int(dataByte[i]) | byte2int(dataByte[i + 1]) << 8 | byte2int(dataByte[i + 2]) << 16 | byte2int(dataByte[i + 3]) << 24;
        i = 10;
        offset = byte2int(dataByte[i]) | byte2int(dataByte[i + 1]) << 8 | byte2int(dataByte[i + 2]) << 16 | byte2int(dataByte[i + 3]) << 24;
        i = 28;
        bytes = (byte2int(dataByte[i]) | byte2int(dataByte[i + 1]) << 8) / 8;
        try {
            bitmap = Bitmap.createBitmap(w, h, cfg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                BookPages.getInstance(context).clearPages();
                bitmap = Bitmap.createBitmap(w, h, cfg);
            } catch (OutOfMemoryError e2) {
            }
        }
        if (bitmap != null) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // For 24-bit data, bytes is 3. Pixel (1,0) in a 4-wide image starts at
                    // (0*4+1)*3+offset, and its first byte lands in the low 8 bits of color.
                    i = (y * w + x) * bytes + offset;
                    // Alpha is forced opaque, and the pixel bytes are added into the lower bits in
                    // file order.
                    int color = 0xff000000;
                    for (j = 0; j < bytes; j++) {
                        color += byte2int(dataByte[i + j]) << (j * 8);
                    }
                    bitmap.setPixel(x, h - y - 1, color);
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Maps a signed byte to 0..255; e.g. (byte)0xF0 is -16, which becomes 240.
     */
    private int byte2int(byte b) {
        int i = b;
        return i < 0 ? i + 256 : i;
    }
    
	public void updateScreenInfo(int width, int height)
	{
		this.sWidth = width;
		this.sHeight = height;
	}
	
	/**
	 * 使用http下载http内容
	 * @param requestUrl
	 */
	private BitmapData RequestBitmapData(String requestUrl, int start, PageInfo pi, File pdgFilePath)
	{	
		// Marks the page as in progress (status 1) before any network work. processResponseData
		// puts it back to 0 on completion or an HTTP failure.
		cancel = false;
		isWorking = true;
		this.downloadStatus.put(pi.pageNo, 1);
		
		// A new client is built for every request, so no connection is reused between pages.
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		// With null headers, handleRequest returns the request unchanged.
		final HttpUriRequest request = handleRequest(new HttpGet(requestUrl), null);
		// Auth headers come from resData, so setPathResponse must have been called before readType
		// 1 pages are requested.
		request.setHeader("BookAuth", resData.getBookAuth());		
		request.setHeader("ServerAuth", resData.getServerAuth());
		
		// SSAuth is computed over the URL path only, together with the account from resData and
		// the numeric uniqueId.
		String strUri = createURI(requestUrl).getPath();
		
		String id = uniqueId;
		String un = mUserName;
		request.setHeader("HDDINFO", id);
		String ssAuth = parser.getSSAuth(strUri, resData.getUserAccount(), Integer.parseInt(id));
		request.setHeader("SSAuth", ssAuth);
		request.setHeader("SSRANDOM", resData.getSSRand());
		request.setHeader("SSCT", resData.getSSCT());
		request.setHeader("SSOIAC", ssoiac);

		// 去掉 User-Agent 中的空格, 再附加用户名
    	String ua = ConstantModule.USER_AGENT;
        // Spaces are removed from the base agent string. The user name is then appended as its
        // GB2312 bytes reread as ISO-8859-1, so each byte becomes one header character.
        ua = ua.replaceAll(" ", "");
        String encode = "";
		try {
			encode = new String(un.getBytes("GB2312"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        ua = ua + " " + encode; 
        request.setHeader("User-Agent", ua);
		
		//timeout
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
		// Connection timeout is 6 seconds and the socket read timeout is 20 seconds.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
		
		BitmapData bmpData;
		// Only the execution and response processing are inside this catch; a failure there
		// returns null and clears isWorking.
		try {
			HttpResponse response = httpClient.execute(request);
			bmpData = processResponseData(response, pi, pdgFilePath);
			if(bmpData == null)
			{
				isWorking = false;
				return null;
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			isWorking = false;
			return null;
		}
		isWorking = false;
		return bmpData;
	}
	
	/*处理响应数据,返回bitmap数据*/
	private BitmapData processResponseData (final HttpResponse response, PageInfo pi, File pdgFilePath)
	{
		// A non-200 status or an unknown body length resets the page status to 0 and returns null.
		// Otherwise the whole body is read into one buffer sized by Content-Length.
		BitmapData bmpData = new BitmapData();
		
		StatusLine statusLine = response.getStatusLine();
		int responseCode = statusLine.getStatusCode();
		mStatusCode = responseCode;
		if(statusLine.getStatusCode() != HttpStatus.SC_OK)
		{
			this.downloadStatus.put(pi.pageNo, 0);	
			return null;
		}
		
		// current status download success, process responseData
		HttpEntity entity = response.getEntity();
		// getContentLength is -1 when the length is not known, and such responses are rejected
		// here.
		int totalLen = (int)entity.getContentLength();
		if(totalLen < 0)
		{
			this.downloadStatus.put(pi.pageNo, 0);	
			return null;
		}
		byte[] resByte = new byte[totalLen]; 
		byte[] imgData;
		try 
		{
			InputStream is = entity.getContent();
			OutputStream ous;
			int start = 0;
			int readLen = 0;
			while ((readLen = is.read(resByte, start, totalLen - start)) != -1)
			{
				// Cancel is polled after each read. Returning here leaves the page status at 1,
				// which getBitmapData does not treat as a stop signal for its retries.
				if(cancel)
				{
					return null;
				}
				start = start + readLen;
			}
			is.close();
			// BookType 50 parses the buffer in memory. BookType 51 needs a file path for StartPdf,
			// so the buffer is written to pdgFilePath first and then rendered through
			// mupdfBitmapData. Other bookTypes get an empty BitmapData.
			if(bookType == 50)
			{	
				imgData = parser.parsePdg1BufferEx(resByte, pi.pageType, pi.pageNo, "");
				bmpData.setBitmap(dataToBitmap(imgData));
				imgData = null;
				System.gc();
			}
			else if(bookType == 51)
			{
				ous = new FileOutputStream(pdgFilePath);
				ous.write(resByte);
				ous.close();
				
				int[] status = new int[1];
				int[] pagenum = new int[1];
				
				pdfparser.StartPdf(pdgFilePath.getAbsolutePath(), "", "", status, pagenum, pdfCacheFile);
				bmpData = mupdfBitmapData(pi);
			}
			
			// Saves the downloaded bytes unless bookType 51 already wrote them, so the next
			// getBitmapData call finds the page in the online cache and skips the network.
			if(!pdgFilePath.exists())
			{
				ous = new FileOutputStream(pdgFilePath);
				ous.write(resByte);
				ous.close();
			}
		
			// Reached only after a full read and parse; the page returns to status 0.
			this.downloadStatus.put(pi.pageNo, 0);	
			entity.consumeContent();
			
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			return null;
		}
		return bmpData;
		
	}
	
	/**
	 * 责任链方式，处理用户请求
	 * @param request HttpUriRequest
	 * @param headers NameValuePair[]
	 * @return 处理后的request
	 */
	protected HttpUriRequest handleRequest (HttpUriRequest request, NameValuePair[] headers)
	{
		// Each pair is set with setHeader, so it replaces any header of the same name; a null
		// array leaves the request untouched.
		if(headers != null)
		{
			for (NameValuePair nameValuePair : headers) 
			{
				request.setHeader(nameValuePair.getName(), nameValuePair.getValue());
			}
			return request;
		}
		else
		{
			return request;
		}
	}
	
	/**
	 * 创建uri对象
	 * @param pdgUrl
	 * @return
	 */
	public URI createURI(String pdgUrl)
	{
		// Returns null for a malformed string. RequestBitmapData calls getPath on the result
		// directly.
		URI uri;
		try 
		{
			uri = new URI(pdgUrl);
		} 
		catch(URISyntaxException e)
		{
			e.printStackTrace();
			uri = null;
		}
		return uri;
	}
	

	/**
	 * 传入要获取的图像的信息, 返回指定图像的下载状态
	 * @param pi
	 * @return
	 */
	public int getDownloadStatus (PageInfo pi)
	{
		// Gives 0 until setCount has seeded the map; after that, pageNo is expected to be one of
		// the seeded keys 1..count.
		if(this.downloadStatus != null && this.downloadStatus.size() > 0)
		{
			return this.downloadStatus.get(pi.pageNo);
		}
		return 0;
	}

	/**
	 * 传入下标(一般是页数) 和 下载状态 设置当前页的下载状态
	 * @param pi
	 * @param status
	 */
	public void setDownloadStatus (PageInfo pi, int status)
	{
		// Ignored while the map is empty. Once it is seeded, any pageNo can be stored, including
		// numbers beyond count. Storing 2 is the only way to stop getBitmapData's download
		// retries.
		if(this.downloadStatus != null && this.downloadStatus.size() > 0)
		{
			this.downloadStatus.put(pi.pageNo, status);
		}
	}
	
	/**
	 * Releases only muPDzCore. mupdfCore, the parsers and epubParser are set from outside and are
	 * not touched.
	 */
	public void destroy()
	{
		destroymuPDzCore();
	}
	
    /**
     * Renders one page from its ".pdf" file in pdfCacheFile. Pages with a non-positive pageNo or
     * pageType return null. Otherwise the result is a BitmapData, which stays without a bitmap
     * when rendering fails.
     */
    private BitmapData mupdfBitmapData(PageInfo pi){
        BitmapData bmpData = null;
        if (pi.pageNo > 0 && pi.pageType > 0) {
            bmpData = new BitmapData();

			// pdzParser reports a 1-based page number within the per-page file; MuPDF expects
			// 0-based, hence the minus one below.
			int numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
			String strPageName = pdfparser.getInFileName(pi.pageType, pi.pageNo);

			try {
				int pageNumberInFile = numberInFile - 1;
				String mfile = pdfCacheFile + "/" + strPageName + ".pdf";
				File ff = new File(mfile);
				// A missing cache file is produced by preparePage. If it is still missing, the
				// default key is tried. The default key is kept only if it produced the file;
				// otherwise bookKey is restored, and setBookKey also resets pdfparser's auth.
				if (!ff.exists()) {
					pdfparser.preparePage(pi.pageType, pi.pageNo);
				}
				if (!ff.exists()) {
					pdfparser.SetBookAuth(DEFAULT_BOOK_KEY);
					pdfparser.preparePage(pi.pageType, pi.pageNo);
					if (ff.exists()) {
						setBookKey(DEFAULT_BOOK_KEY);
					} else {
						setBookKey(bookKey);
					}
				}
				MuPDFCore zoomCore = new MuPDFCore(mfile);
				zoomCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
				MuPDFCore.setFontFilePath(mFontFilePath);
				zoomCore.countPages();

				// 获得当前页面的宽高
				bmpData.maxSize = new PointF(sWidth * 2, sHeight * 2);
				PointF pagesize = zoomCore.getPageSize(pageNumberInFile);
				int outWidth = (int) MuPDFCore.getOutputWidth();

				int outHeight = (int) MuPDFCore.getOutputHeight();
				float pageScale;
				// With a landscape screen the page is fitted to the output width; in portrait it
				// is fitted inside both output sides. E.g. a 600x800 page with output 1080x1920
				// gives min(1.8, 2.4)=1.8, so 1080x1440; with landscape output 1920 wide the scale
				// is 3.2, so 1920x2560.
				if (sWidth > sHeight) {
					pageScale = outWidth / pagesize.x;
				} else {
					pageScale = Math.min(outWidth / pagesize.x, outHeight
							/ pagesize.y);
				}

				Point mSize = new Point((int) (pagesize.x * pageScale),
						(int) (pagesize.y * pageScale));

				// A zero or negative size, such as one caused by an unset output size, skips
				// drawing and leaves bmpData without a bitmap.
				if (mSize.x > 0 && mSize.y > 0) {
					Bitmap bm = Bitmap.createBitmap(mSize.x, mSize.y,
							Config.ARGB_8888);

					zoomCore.drawPage(pageNumberInFile, bm, mSize.x, mSize.y,
							0, 0, mSize.x, mSize.y);
					bmpData.setBitmap(bm);
					bm = null;
				}
				if (null != zoomCore) {
					zoomCore.onDestroy();
				}
				zoomCore = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				BookPages.getInstance(context).clearPages();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return bmpData;
    }
    
	/**
	 * BookType 100 asks mupdfCore for the given page. BookTypes 51 and 2 open a fresh core on the
	 * ".pdf.pdf" file and use the in-file index, so page is ignored for them. Other types return
	 * null.
	 */
	public synchronized PageWordInfo getPageWordInfo(
			int page, int width, int height, PageInfo pi) {
		PageWordInfo ppwi = null;
		if (bookType == 100) {
			ppwi = mupdfCore.getPageWordInfo(page, width, height);
		} else if (bookType == 51
				|| bookType == 2) {
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String strPageName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {

					String mfile = pdfCacheFile + "/" + strPageName + ".pdf"
							+ ".pdf";

					// This local core shadows the field of the same name, so the shared muPDzCore
					// is neither used nor released here.
					MuPDFCore muPDzCore = new MuPDFCore(mfile);
					muPDzCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
					MuPDFCore.setFontFilePath(mFontFilePath);
					muPDzCore.countPages();

					ppwi = muPDzCore.getPageWordInfo(numberInFile - 1, width, height);
					if (null != muPDzCore) {
						muPDzCore.onDestroy();
					}
					muPDzCore = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ppwi;
	}
    /**
     * Unlike the other query methods, the bookType 51 and 2 branch reuses the shared muPDzCore
     * from creatmuPDzCore and does not destroy it. It returns null when that core has not been
     * created. mSelPage is used only for bookType 100.
     */
    public synchronized RectF[] CalcSelNoteRect(int mSelPage, float ax, float ay,
            float bx, float by, int width, int height, PageInfo pi)
    {
        RectF rects[] = null;
        if (bookType == 100)
            rects = mupdfCore.CalcSelRect(mSelPage, ax, ay, bx, by, width, height);
        else if (bookType == 51
                || bookType == 2)
        {
            synchronized (lock)
            {
                int numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
                if (muPDzCore != null)
                {
                    muPDzCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
                    MuPDFCore.setFontFilePath(mFontFilePath);
                    muPDzCore.countPages();

                    rects = muPDzCore.CalcSelRect(numberInFile - 1, ax, ay, bx, by, width, height);
                }

            }
        }
        return rects;
    }
	
	/**
	 * Opens, queries and destroys a fresh ".pdf.pdf" core for each call on bookTypes 51 and 2,
	 * using the in-file page index in place of mSelPage. Any exception yields null.
	 */
	public synchronized RectF[] CalcSelRect(int mSelPage, float ax, float ay, float bx, float by, int width, int height, PageInfo pi)
	{
		RectF[] prects = null;
		if(bookType == 100)
		{
            prects = mupdfCore.CalcSelRect(mSelPage, ax, ay, bx, by, width, height);
        }
		else if(bookType == 51 || bookType == 2)
		{
			synchronized (lock)
			{
				int numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
				String strPageName = pdfparser.getInFileName(pi.pageType, pi.pageNo);
				try 
				{
					String mfile = pdfCacheFile + "/" + strPageName + ".pdf" + ".pdf";
					MuPDFCore zoomCore = new MuPDFCore(mfile);
					zoomCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
					MuPDFCore.setFontFilePath(mFontFilePath);
					zoomCore.countPages();
					
					prects = zoomCore.CalcSelRect(numberInFile - 1, ax, ay, bx, by, width, height);
					if(null != zoomCore)
					{
						zoomCore.onDestroy();
					}
					zoomCore = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return prects;
	}
	/**
	 * Same open, query and destroy pattern as CalcSelRect, returning the text between the two
	 * points; mSelPage1 is used only for bookType 100.
	 */
	public synchronized String GetSelText(int mSelPage1, float ax, float ay, float bx,
			float by, int pageW, int pageH, PageInfo pi)
	{
		String str = null;
		if (bookType == 100)
			str = mupdfCore.GetSelText(mSelPage1, ax, ay, bx, by, pageW, pageH);
		else if (bookType == 51
				|| bookType == 2) {
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String strPageName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String mfile = pdfCacheFile + "/" + strPageName + ".pdf"
							+ ".pdf";

					MuPDFCore muPDzCore = new MuPDFCore(mfile);
					muPDzCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
					MuPDFCore.setFontFilePath(mFontFilePath);
					muPDzCore.countPages();

					str = muPDzCore.GetSelText(numberInFile - 1, ax, ay, bx, by,
							pageW, pageH);
					if (null != muPDzCore) {
						muPDzCore.onDestroy();
					}
					muPDzCore = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return str;
	}
	/**
	 * Returns the hit rectangles for mText. For bookTypes 51 and 2 the search covers only the
	 * single page inside that page's file.
	 */
	public synchronized RectF[] searchPage(int mSearchPage, String mText, PageInfo pi)
	{
		RectF[] prects = null;
		if(bookType == 100)
		{
            prects = mupdfCore.searchPage(mSearchPage, mText);
		}
		else if(bookType == 51 || bookType == 2)
		{
			synchronized (lock)
			{
				int numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
				String strPageName = pdfparser.getInFileName(pi.pageType, pi.pageNo);
				try 
				{
					String mfile = pdfCacheFile + "/" + strPageName + ".pdf" + ".pdf";
					MuPDFCore zoomCore = new MuPDFCore(mfile);
					zoomCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
					MuPDFCore.setFontFilePath(mFontFilePath);
					zoomCore.countPages();
					
					prects = zoomCore.searchPage(numberInFile - 1, mText);
					if(null != zoomCore)
					{
						zoomCore.onDestroy();
					}
					zoomCore = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return prects;
	}
	
	/**
	 * For bookTypes 51 and 2, returns null when filePath is unset. When the ".pdf.pdf" file is
	 * missing, it starts the parser on filePath and prepares the page with the same default-key
	 * fallback as mupdfBitmapData before measuring.
	 */
	public synchronized PointF getPageSize(int pageNum, PageInfo pi)
	{
        PointF pSize = null;
		if (bookType == 100)
			pSize = mupdfCore.getPageSize(pageNum);
		else if (bookType == 51
				|| bookType == 2) {
			if (filePath == null)
				return pSize;
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String strPageName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String mfile = pdfCacheFile + "/" + strPageName + ".pdf"
							+ ".pdf";
					File ff = new File(mfile);
					if (!ff.exists()) {
						int[] status = new int[1];
						int[] pagenum = new int[1];
						pdfparser.StartPdf(filePath, "", "", status, pagenum,
								pdfCacheFile);
						pdfparser.preparePage(pi.pageType, pi.pageNo);
						if (!ff.exists()) {
							pdfparser.SetBookAuth(DEFAULT_BOOK_KEY);
							pdfparser.preparePage(pi.pageType, pi.pageNo);
							if (ff.exists()) {
								setBookKey(DEFAULT_BOOK_KEY);
							} else {
								setBookKey(bookKey);
							}
						}
					}
					MuPDFCore muPDzCore = new MuPDFCore(mfile);
					muPDzCore.setReadMode(mReadMode, PDF_LIGHT_VALUE);
					MuPDFCore.setFontFilePath(mFontFilePath);
					muPDzCore.countPages();

					pSize = muPDzCore.getPageSize(numberInFile - 1);
					if (null != muPDzCore) {
						muPDzCore.onDestroy();
					}
					muPDzCore = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pSize;
    }
    
    /**
     * 传入页数, 返回通过页数获得的本地的图像
     * 
     * @param pageNo
     * @return
     */
    public PageOutDataInfo getBitmap(int pageNo)
    {
        // Wraps the page number in a PageInfo with pageType 6 and takes the regular getBitmapData
        // path.
        PageInfo pi = new PageInfo();
        pi.pageNo = pageNo;
        pi.pageType = 6;
        return getBitmapData(pi);
    }
    
	/**
	 * 传入页面信息, 返回该页的图像
	 * @param pi
	 * @return
	 */
	public PageOutDataInfo getBitmapData (PageInfo pi)
	{
		// Dispatches on readType and then bookType. Unsupported combinations return null. A
		// supported path that fails to decode returns a PageOutDataInfo whose bitmapData has no
		// bitmap.
		PageOutDataInfo podi = new PageOutDataInfo();
		podi.bitmapData = new BitmapData();
		if(readType == 0)
		{
			if(bookType == 1)
			{
				// Tries the configured key first, then the default key, and adopts the default key
				// when it succeeds so later pages go straight to it.
				byte[] imgData = parser.parsePdzBuffer(filePath, bookKey, pi.pageType, pi.pageNo, 0, 0);
				if(imgData == null) {
					imgData = parser.parsePdzBuffer(filePath, DEFAULT_BOOK_KEY, pi.pageType, pi.pageNo, 0, 0);
					if(imgData != null)
						setBookKey(DEFAULT_BOOK_KEY);
				}
				podi.bitmapData.setBitmap(dataToBitmap(imgData));
				imgData = null;
				System.gc();
			}
			else if(bookType == 2)
			{
				synchronized (lock)
				{
					int[] status = new int[1];
					int[] pagenum = new int[1];
					// StartPdf runs on every page request, under the lock, before rendering.
					pdfparser.StartPdf(filePath, "", "", status, pagenum, pdfCacheFile);
					podi.bitmapData = mupdfBitmapData(pi);
				}
			}
			else if(bookType == 101 ||
					bookType == 102){
				// The EPUB parser builds the whole PageOutDataInfo, replacing the one prepared
				// above.
				podi = epubParser.gotoPage(pi.pageNo);
			}
            else if (bookType == 100)
            {
                // In landscape, 50 pixels are taken off the output width before fitting; e.g.
                // output 1920x1080 and a 600x800 page give (1920-50)/600≈3.117, so about
                // 1870x2493. In portrait the page is fitted inside both sides. MuPDF pages are
                // 0-based, hence pageNo-1.
                float mSourceScale;
                PointF size = mupdfCore.getPageSize(pi.pageNo - 1);
                if (MuPDFCore.getOutputWidth() > MuPDFCore.getOutputHeight())
                {
                    mSourceScale = (MuPDFCore.getOutputWidth() - 50.0f)/ size.x;
                }
                else
                {
                    mSourceScale = Math.min(MuPDFCore.getOutputWidth() / size.x, MuPDFCore.getOutputHeight() / size.y);

                }
                Point newSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));

                Point mSize = newSize;
                if (mSize.x > 0 && mSize.y > 0) { // redraw the page with the new scale factor
                	System.gc();
                    Bitmap bm = Bitmap.createBitmap(mSize.x, mSize.y, Config.ARGB_8888);
                    mupdfCore.drawPage(pi.pageNo-1, bm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
                    // The rendered bitmap is PNG-encoded and then decoded again with inPurgeable
                    // set, and the decoded copy is what the caller receives. bitmapToData recycles
                    // the source itself.
                    byte[] data = bitmapToData(bm);
                    // Recycles the rendered bitmap only when bitmapToData did not reach its own
                    // recycle, e.g. when compression threw.
                    if(bm != null && !bm.isRecycled()) {
                        bm.recycle();
                        System.gc();
                    }
                    if(data != null && data.length > 0) {
                    	System.gc();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inDither = false;
                        opts.inPurgeable = true;
                        opts.inPreferredConfig = Config.ARGB_8888;
                        bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        podi.bitmapData.setBitmap(bm);
                        data = null;
                        System.gc();
                    }
                }
                size = null;
                newSize = null;
            }
			else if(bookType == 50)
			{
				// Here filePath is a folder that holds one file per page, named by PdgNameUtil.
				String pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType, pi.pageNo, 0);
				String pdgFilePath = filePath + "/" + pdgFileName;
				int[] status = new int[1];
				int[] pagenum = new int[1];
				byte[] imgData;
				if(bindingType == 1)	{
					imgData = parser.parsePdg1Buffer(pdgFilePath, pi.pageType, pi.pageNo, libIds, libBindingNums);
				} else {
					imgData = parser.parsePdg1Buffer(pdgFilePath, pi.pageType, pi.pageNo, status, pagenum);
				}
				
				podi.bitmapData.setBitmap(dataToBitmap(imgData));
				imgData = null;
				System.gc();
			}
			else if(bookType == 51)
			{
				// The page file name comes from the info-rule file, so infoRuleFile must be set
				// for this path.
				String pdgFileName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), pi.pageType, pi.pageNo);
				String pdgFilePath = filePath + "/" + pdgFileName;
				int[] status = new int[1];
				int[] pagenum = new int[1];
				synchronized (lock)
				{
					if(bindingType == 1) {
						pdfparser.StartPdf(pdgFilePath, "", "", libIds, libBindingNums, pdfCacheFile);
					} else {
						pdfparser.StartPdf(pdgFilePath, "", "", status, pagenum, pdfCacheFile);
					}
					podi.bitmapData = mupdfBitmapData(pi);
				}
			}
			else
			{
				podi = null;
			}
		}
		else if(readType == 1)
		{
			// Trims the book URL to its directory, keeping the trailing slash; e.g. "a/b/c.x"
			// becomes "a/b/", and the page file name is appended.
			String url = resData.getBookUrl();
			String ssid = resData.getSSId();
			url = url.substring(0, url.lastIndexOf("/") + 1);
			String pdgFileName = null;
			if(bookType == 50)	{
				pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType, pi.pageNo, 0);
			} else if(bookType == 51) {
				// Without the info-rule file or the parser no file name can be built, so the call
				// returns null.
				if(infoRuleFile == null || pdfparser == null) {
					return null;
				}
				pdgFileName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), pi.pageType, pi.pageNo);
			}
			
			String bookUrl = String.format("%s%s", url, pdgFileName);
			
			// Local cache path under homeFolder/online_cache/<ssid>; a cached page skips the
			// network entirely.
			String dataPath = getOnlinePdgFilePath (ssid, pdgFileName);
			File pdgFile = new File(dataPath);
			if(pdgFile.exists()) {
				int[] status = new int[1];
				int[] pagenum = new int[1];
				if(bookType == 50) {
					byte[] imgData = parser.parsePdg1Buffer(dataPath, pi.pageType, pi.pageNo, status, pagenum);
					podi.bitmapData.setBitmap(dataToBitmap(imgData));
					imgData = null;
					System.gc();
				}
				else if(bookType == 51)
				{
					synchronized (lock)
					{
						pdfparser.StartPdf(dataPath, "", "", status, pagenum, pdfCacheFile);
						podi.bitmapData = mupdfBitmapData(pi);
					}
				}
				else
				{
					podi = null;
				}
			}
			else
			{
				// One request, and if it fails and the status is not 2, up to three more, so at
				// most four attempts in total. Nothing in this class stores 2; only
				// setDownloadStatus can.
				podi.bitmapData = RequestBitmapData(bookUrl, 0, pi, pdgFile);
				if (podi.bitmapData == null || podi.bitmapData.isEmpty())
				{
					int status = this.downloadStatus.get(pi.pageNo);
					if(status != 2)
					{
						for(int i = 0; i < 3; i++)
						{
							podi.bitmapData = RequestBitmapData(bookUrl, 0, pi, pdgFile);
							if(podi.bitmapData != null && !podi.bitmapData.isEmpty())
							{
								break;
							}
						}
					}
				}
			}
		}
		else if(readType == 2) {
			String ssid = resData.getSSId();
			// Six-digit zero-padded page name; e.g. page 42 becomes "000042", cached as
			// "000042.png".
			String picName = String.format (Locale.getDefault(), "%06d", pi.pageNo);
			
			String url = makePicUrl(ssid, picName);
			
			String pdgFileName = picName + ".png";
			String dataPath = getOnlinePdgFilePath(ssid, pdgFileName);
			File picFilePng = new File(dataPath);
			if(picFilePng.exists()) {
				byte[] buf = null;
				try {
					buf = FileUtil.readFile(picFilePng);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					try {
						BookPages.getInstance(context).clearPages();
						FileUtil.readFile(picFilePng);
					} catch (OutOfMemoryError e2) {
					}
					return null;
				}
				if (buf != null) {
					podi.bitmapData.setBitmap(dataToBitmap(buf));
					buf = null;
					System.gc();
					return podi;
				}
				// A cached file that read as null is deleted so the next call downloads it again;
				// this call returns null.
				picFilePng.delete();
			} else {
				byte[] buf = getByte(url);
				if(buf != null) {
					// The bytes are saved before decoding, so a decode failure still returns podi
					// with an empty bitmap, and the cached file remains.
					FileUtil.saveFile(picFilePng, buf);
					podi.bitmapData.setBitmap(dataToBitmap(buf));
					buf = null;
					System.gc();
					return podi;
				}
			}
			podi = null;
		}
		else
		{
			podi = null;
		}
		return podi;
	}
	
	/**
	 * Encodes to PNG and recycles the input bitmap, so callers must not use it afterwards. Returns
	 * null for a null or recycled bitmap or when anything throws.
	 */
	private byte[] bitmapToData(Bitmap bitmap) {
		if(bitmap == null || bitmap.isRecycled())
			return null;
		byte[] datas = null;
		// 그림을 다시 bufer 해석한다
		try {
			System.gc();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			bitmap.recycle();
			datas = outStream.toByteArray();
			outStream.close();
            System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**图像下载成功,解析流数据成bitmap对象*/
	private Bitmap dataToBitmap (final byte[] imgData)
	{
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. Null or empty input, and any
		// Throwable including OutOfMemoryError, give null. Unlike decodeBitmapByArray, there is no
		// BMP fallback and no cache clearing.
		Bitmap bitmap = null;
		if(imgData == null || imgData.length == 0)
			return bitmap;
		// 그림을 다시 bufer 해석한다
		try {
			System.gc();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inPreferredConfig = Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**获取在线图像的文件路径*/
	private String getOnlinePdgFilePath (final String ssid, final String pdgFileName)
	{
		// Creates the online_cache and <ssid> folders as a side effect; e.g. ssid "123" with
		// "000042.png" gives <home>/online_cache/123/000042.png.
		File onlineFile = new File(homeFolder, "online_cache");
		if(!onlineFile.exists())
		{
			onlineFile.mkdirs();
		}
		File bookFolder = new File(onlineFile, ssid);
		if(!bookFolder.exists())
		{
			bookFolder.mkdirs();
		}
		String pdgFilePath = String.format("%s/%s/%s", onlineFile.getAbsolutePath(), ssid, pdgFileName);
		onlineFile = null;
		bookFolder = null;
		return pdgFilePath;
	}
	
	public void setBindingType (final int type)
	{
		// Value 1 makes the local bookType 50 and 51 paths pass libIds and libBindingNums to the
		// parsers.
		this.bindingType = type;
	}
	
	/**设置绑定数据*/
	public void setLibInfo (final int[] id, final int[] bindingnum)
	{
		this.libIds = id;
		this.libBindingNums = bindingnum;
	}
	
	/**
	 * Last HTTP status seen by processResponseData; it is 0 before any response, and getByte does
	 * not update it.
	 */
	public int getStatusCode(){
        return mStatusCode;
    }
	
	public PageInfo getImgInfo(int pageType, int pageNo) {
		// A cached entry is returned only if its pageType matches. A mismatch returns null without
		// querying the parser again.
		PageInfo pi = imgInfo.get(pageNo);
		if(pi == null) {
			String mResultStr = parser.getImgInfo(pageType, pageNo);
			if (mResultStr != null) {
				pi = new PageInfo();
				// The parser reports a size such as "1200*1600". Both parts must lie in 1..4999
				// for the page to be cached and returned. Other sizes, or fewer than two parts,
				// return null without caching, and non-numeric parts make parseInt throw.
				String strSize[] = StringUtil.split(mResultStr, "*");
				if (strSize.length >= 2) {
					int maxWidth = Integer.parseInt(strSize[0]);
					int maxHeight = Integer.parseInt(strSize[1]);

					if (maxWidth > 0 && maxWidth < 5000 && maxHeight > 0
							&& maxHeight < 5000) {
						pi.pageType = pageType;
						pi.pageNo = pageNo;
						imgInfo.put(pageNo, pi);
						return pi;
					}
				}
			}
		} else {
			if(pageType == pi.pageType && pageNo == pi.pageNo)
				return pi;
		}
		return null;
	}
	
	/**
	 * Seen only by the read loop in processResponseData; getByte uses bDownloadingPic instead.
	 */
	public void cancel() {
		cancel = true;
	}
	
	public boolean isCancel() {
		return cancel;
	}
	
	public boolean isWorking() {
		return isWorking;
	}
	
	// epub methods
	
	public int getCurrentPageNum () {
		// Like most EPUB methods below, this forwards to epubParser only for readType 0 with
		// bookType 101 or 102 and otherwise returns a fixed default: 0 here, null for objects, and
		// -100 for most status-style ints.
		if(readType != 0) {
			return 0;
		}
		if(bookType == 101 ||
				bookType == 102){
			return epubParser.getCurrentPageNum();
		}
		return 0;
	}
	
	public int setCurrentPageNum (int pageNo) {
		if(readType != 0) {
			return 0;
		}
		if(bookType == 101 ||
				bookType == 102){
			return epubParser.setCurrentPageNum(pageNo);
		}
		return 0;
	}
	
	/**
	 * Needs filePath and epubParser to be set; for any other source or type it returns 0 without
	 * opening anything.
	 */
	public int openEpubBook () {
		if(readType == 0 &&
				(bookType == 101 ||
						bookType == 102)){
			return epubParser.openBook(filePath);
		}
		return 0;
	}

	public int openEpubBookNew()
    {
        if (readType == 0 && 
        	(bookType == 101 || bookType == 102))
        {
            return epubParser.openBookNew(filePath);
        }
        return 0;
    }

	public int getAllPageNum () {
		if (readType == 0) 
        {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.getAllPageNum();
            }
        }
        return 0;
	}
	
	public int getStatus () {
		if(readType == 0) 
        {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.getStatus();
            }
        }
		return 0;
	}
	
	public PageOutDataInfo getCurrentPageData () {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.getCurrentPage();
            }
        }
        return null;
	}
	
	public PageOutDataInfo getPageDataByRecord(BookPagesInfo bpi)
    {
        if(readType == 0)
        {
            if (bookType == 101 || 
                bookType == 102) 
            {
				// The record's class is passed to the parser as a slash-separated name alongside
				// the record itself.
				String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
                return epubParser.getPageByRecord(bpi, bookPagesInfoClassFilePath);
            }
        }
        return null;
    }

    /**
     * Returns the page number after the move, or 1 when the book is not EPUB.
     */
    public int movePageToRecord(BookPagesInfo bpi)
    {
        if(readType == 0)
        {
    		if (bookType == 101
    				|| bookType == 102) {
				String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
    			epubParser.movePageToRecord(bpi, bookPagesInfoClassFilePath);
    			return getCurrentPageNum();
    		}
    	}
        return 1;
    }
    
	public PageOutDataInfo getNextPageData () {
		return getNextPageData(false);
	}
	
	public PageOutDataInfo getNextPageData (boolean goOn) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.getNextPage(goOn);
            }
        }
		return null;
	}
    
    /**
     * Advances the parser and discards the page it returns.
     */
    public void nextPage()
    {
        if (readType == 0) {
            if (bookType == 101 ||
                    bookType == 102) {
                epubParser.getNextPage(false);
            }
        }
    }
	
	public PageOutDataInfo getPrevPageData () {
		return getPrevPageData(false);
	}
    
    public void prevPage()
    {
        if (readType == 0) {
            if (bookType == 101 ||
                    bookType == 102) {
                epubParser.getPrevPage(false);
            }
        }
    }
	
	public PageOutDataInfo getPrevPageData (boolean goOn) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.getPrevPage(goOn);
            }
        }
		return null;
	}

	public PageOutDataInfo gotoPage (int pageNo) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.gotoPage(pageNo);
            }
        }
		return null;
	}
	
	public PageOutDataInfo gotoInterPage(String htmlAdd) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.gotoInterPage(htmlAdd);
            }
        }
		return null;
	}
	
	/**
	 * Also writes the image bytes to the shared temp file, replacing any earlier one and creating
	 * its folder. A write failure is only logged, and the bytes are still decoded.
	 */
	public BitmapData getMultiImageData (String htmlAdd) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {

                byte[] imgData = epubParser.getMultiFileData (htmlAdd, 1);
                if(imgData != null) {
                    File file = Constant.TEMP_READER_IMAGE_FILE;
                    File fileDir = file.getParentFile();
                    if(!fileDir.isDirectory()) {
                        fileDir.mkdirs();
                    }
                    if(file.isFile()){
                        file.delete();
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(imgData);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BitmapData data= new BitmapData();
                    data.setBitmap(dataToBitmap(imgData));
                    imgData = null;
                    System.gc();
                    return data;
                }
                return null;
            }
        }
		return null;
	}
	
	/**
	 * -100 signals that the book is not an EPUB read locally.
	 */
	public int zoomIn() {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.zoomIn();
            }
        }
		return -100;
	}
	
	public int zoomOut() {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
            
                return epubParser.zoomOut();
            }
        }
		return -100;
	}
	
	public int zoomDefault() {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {
                return epubParser.zoomDefault();
            }
        }
		return -100;
	}
	
	public bookCatelog[] getCatalog () {
		String bookCatelogClassFilePath = "com/elnoren/reader/document/bookCatelog";
		return getCatalog(bookCatelogClassFilePath);
	}
	
	/**
	 * An empty catalog is returned as null, so callers only need to test for null.
	 */
	public bookCatelog[] getCatalog (String bookCatelogClassFilePath) {
		if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102) 
            {

                bookCatelog[] catalog = epubParser.getCatalog(bookCatelogClassFilePath);
                if(catalog != null) {
                    if(catalog.length == 0) {
                        return null;
                    }
                    return catalog;
                }
                return null;
            }
        }
		return null;
	}
	
	public int gotoCatalog(int index) {
		if(readType == 0) {
            if (bookType == 101 ||
                bookType == 102) 
            {

                return epubParser.gotoCatalog(index);
            }
        }
		return -100;
	}
	
	public void setPdfCacheFile(String pdfCacheFile) {
		this.pdfCacheFile = pdfCacheFile;
	}
	
	public int getNumberInFile(int pageType,int pageNo)
	{
		return pdfparser.getNumberInFile(pageType, pageNo);
		
	}
	
	public void setFontFilePath(String fontFile)
	{
		mFontFilePath = fontFile;
	}
	
	/**
	 * Applies the mode at once to the parser and mupdfCore. Per-page cores pick it up when they
	 * are next opened, and muPDzCore on its next CalcSelNoteRect call.
	 */
	public void setReadMode(int mode) {
		if(parser != null)
		{
			parser.setReadMode(mode);
		}
		if (mupdfCore != null) {
			mupdfCore.setReadMode(mode, PDF_LIGHT_VALUE);
		}
		mReadMode = mode;
	}
	
	public int getReadMode() {
		return mReadMode;
	}
	
	public int setCurPageWordInfo(com.elnoren.reader.document.PageWordInfo pwi) {
    	String pageWordInfoClassFilePath = "com/elnoren/reader/document/PageWordInfo";
    	String lineInfoClassFilePath = "com/elnoren/reader/document/LineInfo";
    	String wordInfoClassFilePath = "com/elnoren/reader/document/WordInfo";
    	return this.setCurPageWordInfo(pwi, pageWordInfoClassFilePath, lineInfoClassFilePath, wordInfoClassFilePath);
    }
    public int setCurPageWordInfo(com.elnoren.reader.document.PageWordInfo pwi, String pageWordInfoClassFilePath, String lineInfoClassFilePath, String wordInfoClassFilePath)
    {
        // Returns -100 when the book is not EPUB or epubParser is unset.
        if(readType == 0)
        {
            if ((bookType == 101 ||
                bookType == 102) && 
                epubParser != null) 
            {

                return epubParser.setCurPageWordInfo(pwi, pageWordInfoClassFilePath, lineInfoClassFilePath, wordInfoClassFilePath);
            }
        }
        return -100;
    }
	
	public int setHighLightColorTypeAutoChange(int type) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.setHighLightColorTypeAutoChange(type);
			}
		}
		return -100;
	}
	
    public Bitmap drawCurPageHighLight(com.elnoren.reader.document.PageWordInfo pwi, NoteInfo pn)
    {
        // Any nonzero result, including -100 for non-EPUB books, aborts with a log entry and null.
        int rt = setCurPageWordInfo(pwi);
        if (rt != 0) {
            Log.e(TAG, "drawCurPageHighLight: set PageWordInfo error.");
            return null;
        }
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        String bitInfoClassFilePath = "com/elnoren/reader/document/BitmapInfo";
        return drawCurPageHighLightObj(pn, noteInfoClassFilePath, bitInfoClassFilePath);
    }
    
    public Bitmap drawCurPageHighLight(com.elnoren.reader.document.PageWordInfo pwi, NoteInfo pn, int type)
    {
        int rt = setCurPageWordInfo(pwi);
        if (rt != 0) {
            Log.e(TAG, "drawCurPageHighLight: set PageWordInfo error.");
            return null;
        }
        // The colour type is set after the word info, and its result is ignored.
        setHighLightColorTypeAutoChange(type);
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        String bitInfoClassFilePath = "com/elnoren/reader/document/BitmapInfo";
        return drawCurPageHighLightObj(pn, noteInfoClassFilePath, bitInfoClassFilePath);
    }
    
    public Bitmap drawCurPageHighLight(NoteInfo pn)
    {
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        String bitInfoClassFilePath = "com/elnoren/reader/document/BitmapInfo";
    	return drawCurPageHighLightObj(pn, noteInfoClassFilePath, bitInfoClassFilePath);
    }
    
    public Bitmap drawCurPageHighLightObj(NoteInfo pn)
    {
    	String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
    	String bitInfoClassFilePath = "com/elnoren/reader/document/BitmapInfo";
    	return drawCurPageHighLightObj(pn, noteInfoClassFilePath, bitInfoClassFilePath);
    }
    
	/**
	 * Decodes the raw highlight image; unlike drawCurPageHighLightObj it does not write ids back
	 * into pn.
	 */
	public Bitmap drawCurPageHighLight(NoteInfo pn, String noteInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				byte[] imgData = epubParser.drawCurPageHighLight(pn, noteInfoClassFilePath);
				if(imgData != null) {
					return decodeBitmapByArray(imgData, Config.RGB_565);
				}
			} 
		}
		return null;
	}
    
	public Bitmap drawCurPageHighLightObj(NoteInfo pn, String noteInfoClassFilePath, String bitmapInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
                // The parser's result updates pn in place with the note id and file id before the
                // image is decoded.
                BitmapInfoBak bmpInfo = epubParser.drawCurPageHighLightObj(pn, noteInfoClassFilePath, bitmapInfoClassFilePath);
				if(bmpInfo != null) {
                    pn.setNoteID(bmpInfo.getIndex());
                    pn.setFileID(bmpInfo.getFileId());
					return decodeBitmapByArray(bmpInfo.getByteArray(), Config.RGB_565);
				}
			} 
		}
		return null;
	}
	
    public int setCurBookNotes(CurBookNotes cbn)
    {
    	String curBookNotesClassFilePath = "com/elnoren/reader/document/CurBookNotes";
    	String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
    	return this.setCurBookNotes(cbn, curBookNotesClassFilePath, noteInfoClassFilePath);
    }
    
	public int setCurBookNotes(CurBookNotes cbn, String curBookNotesClassFilePath, String noteInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.setBookNotes(cbn, curBookNotesClassFilePath, noteInfoClassFilePath);
			}
		}
		return -100;
	}

    
	public CurBookNotes getCurBookNotes()
    {
        String curBookNotesClassFilePath = "com/elnoren/reader/document/CurBookNotes";
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        return this.getCurBookNotes(curBookNotesClassFilePath, noteInfoClassFilePath);
    }
	
	public CurBookNotes getCurBookNotes (String curBookNotesClassFilePath, String noteInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.getBookNotes(curBookNotesClassFilePath, noteInfoClassFilePath);
			}
		}
		return null;
	}


    
	public CurPageNotes getCurPageNotes () {
        String curPageNotesClassFilePath = "com/elnoren/reader/document/CurPageNotes";
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        return this.getCurPageNotes(curPageNotesClassFilePath, noteInfoClassFilePath);
	}
	
	public CurPageNotes getCurPageNotes (String curPageNotesClassFilePath, String noteInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.getCurPageNotes(curPageNotesClassFilePath, noteInfoClassFilePath);
			}
		}
		return null;
	}

	
    /**
     * Word info must be set successfully first; otherwise nothing is deleted and null is returned.
     */
    public Bitmap deleteCurPageNoteById(com.elnoren.reader.document.PageWordInfo pwi, int id) {
        int rt = setCurPageWordInfo(pwi);
        if (rt != 0) {
            Log.e(TAG, "deleteCurPageNoteById: set PageWordInfo error.");
            return null;
        }
        return deleteCurPageNoteById(id);
    }
    public Bitmap deleteCurPageNoteById(int id) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				byte[] imgData = epubParser.deleteCurPageNoteById(id);
				if(imgData != null) {
					return decodeBitmapByArray(imgData, Config.RGB_565);
				}
			}
		}
		return null;
	}
    

    
    public Bitmap modifyCurPageNoteById(com.elnoren.reader.document.PageWordInfo pwi, NoteInfo pn)
    {
        int rt = setCurPageWordInfo(pwi);
        if (rt != 0) {
            Log.e(TAG, "modifyCurPageNoteById: set PageWordInfo error.");
            return null;
        }
        return modifyCurPageNoteById(pn);
    }
    
	public Bitmap modifyCurPageNoteById(NoteInfo pn)
    {
        String noteInfoClassFilePath = "com/elnoren/reader/document/NoteInfo";
        return modifyCurPageNoteById(pn, noteInfoClassFilePath);
    }
	
	/**
	 * Returns the redrawn page bitmap after the change, or null when the parser returns no image.
	 */
	public Bitmap modifyCurPageNoteById (NoteInfo pn, String noteInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				byte[] imgData = epubParser.modifyCurPageNoteById(pn, noteInfoClassFilePath);
				if(imgData != null) {
					return decodeBitmapByArray(imgData, Config.RGB_565);
				}
			}
		}
		return null;
	}
    
    
	public int getTabSize() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getTabSize();
			}
		}
		return -100;
	}
	
	/**
	 * Reads the parser's vertical spacing value.
	 */
	public int getLineSpaceEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getVertSpace();
			}
		}
		return -100;
	}
	public int getWordSpaceEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getVertSpace();
			}
		}
		return -100;
	}
	public String getBookFontEpub() {
		String fontName = "";
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
			}
		}
		return fontName;
	}
	public int getMarginLeftEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getMarginLeft();
			}
		}
		return 0;
	}
	
	public int getMarginTopEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getMarginTop();
			}
		}
		return 0;
	}
	
	public int getMarginRightEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getMarginRight();
			}
		}
		return 0;
	}
	
	public int getMarginBottomEpub() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getMarginBottom();
			}
		}
		return 0;
	}
	
	/**
	 * The Rect's four fields carry the left, top, right and bottom margin widths rather than
	 * coordinates; non-EPUB books get an all-zero Rect.
	 */
	public Rect getMarginEpub(){
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return new Rect(epubParser.getMarginLeft(), epubParser.getMarginTop(), 
						epubParser.getMarginRight(), epubParser.getMarginBottom());
			}
		}
		return new Rect(0, 0, 0, 0);
	}
	public BookPagesInfo[] getEbookPagesInfo()
    {
        String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
        return getEbookPagesInfo(bookPagesInfoClassFilePath);
    }
    
	public BookPagesInfo[] getEbookPagesInfo (String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getEbookPagesInfo(bookPagesInfoClassFilePath);
			}
		}
		return null;
	}
    
	public int getPageNumberByRecord(BookPagesInfo bpi)
    {
        String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
        return getPageNumberByRecord(bpi, bookPagesInfoClassFilePath);
    }
	public int getPageNumberByRecord(BookPagesInfo bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) 
			{
				return epubParser.getPageNumberByRecord(bpi, bookPagesInfoClassFilePath);
			}
		}
		return -100;
	}
	
	public int setEbookPagesInfo(BookPagesInfo[] bpi)
    {
        String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
        return setEbookPagesInfo(bpi, bookPagesInfoClassFilePath);
    }
    
	public int setEbookPagesInfo (BookPagesInfo[] bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
			    bookType == 102) 
			{
				return epubParser.setEbookPagesInfo(bpi, bookPagesInfoClassFilePath);
			}
		}
		return -100;
	}
	
	public int getLastError() {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.getLastError();
			}
		}
		return -100;
	}
	

	public bookCatelog getChapterInfoByPageNumber(int pageNo, int level) {
    	String bookCatelogClassFilePath = "com/elnoren/reader/document/bookCatelog";
    	return this.getChapterInfoByPageNumber(pageNo, level, bookCatelogClassFilePath);
    }
    
    public bookCatelog getChapterInfoByPageNumber(int pageNo, int level, String bookCatelogClassFilePath) {
        if(readType == 0) {
            if (bookType == 101 || 
                bookType == 102)
            {
                return epubParser.getChapterInfoByPageNumber(pageNo, level, bookCatelogClassFilePath);
            }
        }
        return null;
    }


	public int epubOutputSizeChaged ( int width, int height) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.outputSizeChaged(width, height);
			}
		}
		return -100;
	}

	public int pushRecordIntoBuffer(BookPagesInfo bpi)
    {
        String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
        return pushRecordIntoBuffer(bpi, bookPagesInfoClassFilePath);
    }
    
	public int pushRecordIntoBuffer (BookPagesInfo bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.pushRecordIntoBuffer(bpi, bookPagesInfoClassFilePath);
			}
		}
		return -100;
	}

	public int popRecordBuffer () {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102) {
				return epubParser.popRecordBuffer();
			}
		}
		return -100;
	}

	/**
	 * Unlike the two-argument form, this forwards without checking readType or bookType, so
	 * epubParser must be set.
	 */
	public int setCurrentRecord (BookPagesInfo bpi) {
        String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
	    return epubParser.setCurrentRecord(bpi, bookPagesInfoClassFilePath);
	}
	public int setCurrentRecord (BookPagesInfo bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.setCurrentRecord(bpi, bookPagesInfoClassFilePath);
			}
		}
		return -100;
	}
	/**
	 * The bpi argument is not passed on; the parser returns its own current record.
	 */
	public BookPagesInfo getCurrentRecord (BookPagesInfo bpi) {
		String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
		return getCurrentRecord(bpi, bookPagesInfoClassFilePath);
	}
	
	public BookPagesInfo getCurrentRecord (BookPagesInfo bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.getCurrentRecord(bookPagesInfoClassFilePath);
			}
		}
		return null;
	}
	
	public int setPageEndRecord(BookPagesInfo bpi)
	{
		String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
		return setPageEndRecord(bpi, bookPagesInfoClassFilePath);
	}
	
	public int setPageEndRecord(BookPagesInfo bpi, String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.setPageEndRecord(bpi, bookPagesInfoClassFilePath);
			}
		}
		return -100;
	}
	
	public BookPagesInfo getPageEndRecord()
	{
		String bookPagesInfoClassFilePath = "com/elnoren/reader/document/BookPagesInfo";
		return getPageEndRecord(bookPagesInfoClassFilePath);
	}
	
	public BookPagesInfo getPageEndRecord(String bookPagesInfoClassFilePath) {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				return epubParser.getPageEndRecord(bookPagesInfoClassFilePath);
			}
		}
		return null;
	}
	
	/**
	 * Reports the page count only when the parser status is 1, and 0 otherwise.
	 */
	public int getTotalPageFormEpubParser () {
		if(readType == 0) {
			if (bookType == 101 || 
				bookType == 102)
			{
				int status = epubParser.getStatus();
				if(status == 1){
					return epubParser.getAllPageNum();
				}
			}
		}
		return 0;
	}
	
	public String getPageInfoFileName () {
		if(readType == 0) {
			if (bookType == 101 ||
				bookType == 102)
			{
				return epubParser.getPageInfoFileName();
			}
		}
		return null;
	}
    
	/**
	 * Returns true in every case.
	 */
	public boolean existPageInfo () {
		return true;
	}
	
	/***************
	 *	画像変換するリンクを作成
	 * @param ssid
	 * @param name
	 * @return
	 */
	private String makePicUrl (String ssid, String name) {
		// The piece is ssid and name joined by an underscore, e.g. "123_000042". Its MD5, taken
		// with a fixed suffix appended, becomes the path segment before the piece.
		String piece = ssid + "_" + name;
		String md5 = Md5Util.strToMd5_32(piece + "URL_SIGN_SALT_PLACEHOLDER");
		String url = PIC_BASE_URL + md5 + "/" + piece;
		return url;
	}
	
	public byte[] getByte(String urlPath) {
		// Disabled downloads return null at once. A non-200 status, an IO error, or the flag being
		// cleared mid-read also give null.
		if(!bDownloadingPic) {
			return null;
		}
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		byte[] reBuffer = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		InputStream inStream = null;
		try {
			HttpUriRequest request = new HttpGet(urlPath);
			
			HttpResponse httpResponse = httpClient.execute(request);
			if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			inStream = httpResponse.getEntity().getContent();
			int len = -1;
			// Reads in 1 KB chunks and checks the flag between chunks, so setDownloadingPic(false)
			// stops a transfer at the next chunk.
			while ((len = inStream.read(data)) != -1 && bDownloadingPic) {
				outStream.write(data, 0, len);
			}
			if(!bDownloadingPic) {
				return null;
			}
			reBuffer = outStream.toByteArray();
			// Nulled so the finally block skips closing it once its bytes have been taken.
			outStream = null;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inStream != null)
				{
					inStream.close();
				}
				if(outStream != null)
				{
					outStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return reBuffer;
	}

	public boolean isDownloadingPic() {
		return bDownloadingPic;
	}

	/**
	 * Clearing the flag makes new getByte calls return null and stops one already reading.
	 */
	public void setDownloadingPic(boolean bDownloadingPic) {
		this.bDownloadingPic = bDownloadingPic;
	}
	
	/**
	 * Walks catalog levels 1, 2 and upward and keeps the deepest entry found. It stops when a
	 * level returns null or repeats the previous index; e.g. level 1 index 3, level 2 index 7,
	 * then level 3 index 7 again returns the level 2 entry.
	 */
	public bookCatelog getChapterInfoByPageNumber(int pageNo) {
		int index = 1;
		bookCatelog bc_temp = null;
		bookCatelog bc = null;
		while ((bc_temp = getChapterInfoByPageNumber(pageNo, index)) != null) {
			if (bc == null || bc.index != bc_temp.index) {
				bc = bc_temp;
				index++;
			} else {
				break;
			}
		}
		return bc;
	}

}
