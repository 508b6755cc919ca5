/*
 * Static helpers for the bookshelf that map a book's ssid and type to files under a home folder,
 * build the intent that opens a book, and make cover images. File paths nest as
 * homeFolder/ssid/ssid plus an extension, with Cover.jpg beside the book file. For encrypted pdzx
 * books, getPdzxToEpubBookPath reads the certificate through the parser, parses its XML for a key
 * and decrypts the book to a temporary epub. Covers are made either from an epub's embedded cover
 * data or by rendering the first PDF page with MuPDF. getBookSsid gives a book an id by hashing
 * the start of its file.
 */
package com.elnoren.bookshelf.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.Res;
import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.Util;
import com.elnoren.document.Book;
import com.elnoren.document.bookCert;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.certHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Overloads without a homeFolder argument fall back to ConstantModule.homeFolder, so they follow
 * whatever that field holds at call time.
 */
public final class UtilBookshelf extends Util {
	private static final String TAG = "Util";
	
	public static Intent getOpenIntent(Context context, Book book){
		return getOpenIntent(ConstantModule.homeFolder, context, book);
	}
	
	public static Intent getOpenIntent(File homeFolder, Context context, Book book){
		return getOpenIntent(homeFolder, false, context, book);
	}
	
	public static Intent getOpenIntent(boolean quiet, Context context, Book book){
		return getOpenIntent(ConstantModule.homeFolder, quiet, context, book);
	}
	
	/**
	 * Returns null when the resolved book file does not exist, showing an error dialog first
	 * unless quiet is true; callers must check for null before starting the activity.
	 */
	public static Intent getOpenIntent(File homeFolder, boolean quiet, Context context, Book book){
		Intent intent = null;
		File bookFile = getBookFile(homeFolder, book);
		if (!bookFile.exists()) {
			if (!quiet)
			AlertDialogUtil.alert(context, Res.getResourceId(context, "string", "error"), Res.getResourceId(context, "string", "file_not_exists"));
			return intent;
		}
        // The reader activity is reached by action rather than by class, and gets the whole Book
        // plus its ssid, with fromType fixed at 0.
        intent = new Intent()
                .setAction(ConstantModule.ReaderExAction)
                .putExtra("fromType", 0)
                .putExtra("ssid", book.ssid)
                .putExtra("bookInfo",book);
        Log.v(TAG, "--------");
		return intent;
	}
	
	private static Intent createIReaderIntent(File f,Context context){
    	PackageManager packageManager = context.getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("file:///" + f.getAbsolutePath()));
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean ableIntent = false;
        for (ResolveInfo resolveInfo : appList) {
			if (resolveInfo.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")){
				intent.setComponent(new ComponentName("com.chaozh.iReaderFree","com.chaozh.iReader.ui.activity.WelcomeActivity"));
				ableIntent = true;
				break;
			}
		}
    	
        if (!ableIntent) {
			intent = null;
		}
        return intent;
    }
	
	/**
	 * A non-empty bookPath on the Book takes precedence; only otherwise is the path derived from
	 * ssid and bookType.
	 */
	public static File getBookFile(File homeFolder, Book book){
		if (!StringUtil.isEmpty(book.bookPath)) {
			return new File(book.bookPath);
		}else {
			return getBookFile(homeFolder, book.ssid, book.bookType);
		}
	}
	
	/**
	 * For example ssid "123" with bookType 1 gives homeFolder/123/123.epub; a bookType outside 0
	 * to 5 leaves the extension empty, giving homeFolder/123/123.
	 */
	public static File getBookFile(File homeFolder, String ssid, int bookType){
		String ext = "";
		switch (bookType) {
		case 0:
			ext = ".pdz"; break;
		case 1:
			ext = ".epub"; break;
		case 2:
			ext = ".pdf"; break;
		case 3:
			ext = ".pdg";break;
		case 4:
			ext = ".txt"; break;
		case 5:
			ext = ".pdzx"; break;
		default:
			break;
		}
		return new File(getBookDirectory(homeFolder, ssid), ssid + ext);
	}
	
	public static File getBookFile(Book book){
		return getBookFile(ConstantModule.homeFolder, book);
	}
	
	
	public static File getCoverFile(Book book){
		return getCoverFile(ConstantModule.homeFolder, book);
	}
	
	public static File getCoverFile(File homeFolder, Book book){
		return new File(getBookDirectory(homeFolder, book), "Cover.jpg");
	}
	
	public static File getCoverFile(String ssid){
		return getCoverFile(ConstantModule.homeFolder, ssid);
	}
	
	public static File getCoverFile(File homeFolder, String ssid){
		return new File(getBookDirectory(homeFolder, ssid), "Cover.jpg");
	}
	
	public static File getBookDirectory(File homeFolder, Book book){
		return getBookDirectory(homeFolder, book.ssid);
	}
	
	public static File getBookDirectory(Book book){
		return getBookDirectory(ConstantModule.homeFolder, book);
	}
	
	/**
	 * Every book and cover path in this class is built on this one directory per ssid.
	 */
	public static File getBookDirectory(File homeFolder, String ssid){
		return new File(homeFolder, ssid);
	}
	
	public static File getBookDirectory(String ssid){
		return getBookDirectory(ConstantModule.homeFolder, ssid);
	}
	
	
	private static final String ALL_SYMBOL = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";
	/**
	 * Each character of ALL_SYMBOL becomes a space, the result is trimmed and every whitespace run
	 * becomes a % wildcard; for example "foo, bar" becomes "%foo%bar%". Input that is empty or
	 * only symbols gives null, and a null kw throws.
	 */
	public static String safeSqlLike(String kw){
		kw = kw.replaceAll("["+ ALL_SYMBOL +"]", " ").trim();
		kw = kw.replaceAll("\\s+", "%");
		return StringUtil.isEmpty(kw)?null:"%"+kw+"%";
	}
	
	 /**
	  * Returns null when no usable certificate is found; otherwise decrypts the book with the
	  * certificate's key into a fixed file pdzx_temp.epub in ConstantModule.homeFolder and returns
	  * that path.
	  */
	 public static String getPdzxToEpubBookPath(PdgParserEx pdzxParser, String bookPath, String ssid) {
	        String bookPath_out = null;
	        bookCert bookCert = checkBookCert(pdzxParser, bookPath, ssid);
	        if (bookCert != null) 
	        {
	            String bookKey = bookCert.getBookKey();
	            String tempPath = ConstantModule.homeFolder.toString() + "/pdzx_temp.epub";
	            File tempBookFile = new File(tempPath);
	            // Every call writes the same temporary path, so an earlier output is removed
	            // before the new one is written.
	            if (tempBookFile.exists()) {
	            	tempBookFile.delete();
				}
	            pdzxParser.getOutputFile(bookPath, tempPath, bookKey);
	            bookPath_out = tempPath;
	        }
	        return bookPath_out;
	    }
	 
	 /**
	  * Returns a certificate only when the XML parses and yields a non-empty book key; a missing
	  * certificate, any parse exception or an empty key all give null.
	  */
	 private static bookCert checkBookCert(PdgParserEx pdzxParser, String bookPath, String ssid) 
	    {
		 	bookCert theBookCert = null;
	        String bookCertData = getBookCert(pdzxParser, bookPath, ssid);
	        if (bookCertData == null) 
	        {
	        	theBookCert =  null;
	        } else 
	        {
	            try 
	            {
	                SAXParserFactory factory = SAXParserFactory.newInstance();
	                SAXParser sp = factory.newSAXParser();
	                XMLReader xr = sp.getXMLReader();
	                // Some SAX readers reject these features; the parse still goes ahead with the
	                // reader's defaults in that case.
	                try {
	                	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                } catch (SAXException ignored) {
	                	// the reader does not support switching off external entities
	                }
	                certHandler cHandler = new certHandler();
	                xr.setContentHandler(cHandler);
	                InputSource is = new InputSource(new ByteArrayInputStream(bookCertData.getBytes()));
	                xr.parse(is);
	                theBookCert = new bookCert();
	                theBookCert = cHandler.getBookCert();
	                if (theBookCert == null || StringUtil.isEmpty(theBookCert.getBookKey())) 
	                {
	                    //当前书籍证书错误，请不要解析！
	                    theBookCert =  null;
	                }
	            } catch (Exception e) 
	            {
	            	 //解析书籍证书异常，请不要阅读此书籍！
	            	theBookCert =  null;
	            }
	        }
	        return theBookCert;
	    }
	 
	 /**
	  * Asks the parser for the certificate text with the fixed argument "0"; a null or empty
	  * result is normalised to null so callers test only for null.
	  */
	 private static String getBookCert(PdgParserEx pdzxParser, String bookPath, String ssid) 
	    {
		 String bookCertData;
	        int[] certLength = new int[1];
	        certLength[0] = 0;
	        certLength = new int[1];
	        certLength[0] = 0;
	        bookCertData = pdzxParser.getCert(bookPath, "0", ssid);
	        if (bookCertData == null || bookCertData.length() <= 0) 
	        {
	            bookCertData = null;
	        }
	        return bookCertData;
	    }
	 
	 /**
	  * The file at bookPath is deleted after the attempt whether or not a cover was found, so this
	  * must run only once the epub is no longer needed.
	  */
	 public static void getEpubBookCover(String bookPath,EpubParser epubParser, String ssid) {
		 Bitmap bookCover = null;
		 Book book = null;
		 if (bookPath != null) {
			book = epubParser.getBookInfo(bookPath,"com/elnoren/document/Book");
		 	if (book != null && book.coverData != null) {
				bookCover = BitmapUtil.decodeBitmapByArray(book.coverData);
			}
			if(bookCover != null){
				// The cover goes to Cover.jpg in the directory given by Util.getBookDirectory for
				// the ssid, overwriting any earlier cover there.
				BitmapUtil.saveBitmap2jpg(com.elnoren.util.Util.getBookDirectory(ssid), "Cover.jpg", bookCover);
			}
			File delBook = new File(bookPath);
			if (delBook.exists()) {
				delBook.delete();
			}
		}
	 }
	 
	 /**
	  * Returns the MD5 of at most the first 1024 bytes as lowercase hex, or null if reading fails.
	  * BigInteger drops leading zero digits, so the id can be shorter than 32 characters. Files
	  * sharing their first 1024 bytes get the same id.
	  */
	 public static String getBookSsid(File bookfile)  
	    {    
	        String bSsid = null;
	        try  
	        {    
	            FileInputStream in = new FileInputStream(bookfile);    
	            MessageDigest md = MessageDigest.getInstance("MD5");    
	            // only the first 1024 bytes are hashed
	            int length = 1024;
	            byte[] byteArray = null;
	            // Files of 1024 bytes or fewer hash their whole length, so the buffer is sized to
	            // the file.
	            if (bookfile.length() > 1024) {
	            	byteArray = new byte[length];    
				}else {
					length = (int) bookfile.length();
					byteArray = new byte[length];    
				}
	            in.read(byteArray, 0, length);
	            md.update(byteArray, 0, length);
	            in.close();
	            BigInteger bi = new BigInteger(1, md.digest());    
	            bSsid = bi.toString(16);   
	        } catch (NoSuchAlgorithmException e) 
	        {    
	            e.printStackTrace();    
	        } catch (Exception e) 
	        {
	        	bSsid = null;
	            e.printStackTrace();    
	        } 
	        return bSsid;  
	    }
	 
	 /**
	  * Renders page index 0 as a thumbnail and saves it as Cover.jpg; any failure is printed and
	  * leaves no cover.
	  */
	 public static void getPdfBookCover(File bookFile, String ssid, Context mContext) {
		 try {
			 PageInfo pi= new PageInfo();
			 pi.pageNo = 1;
			 pi.pageType = 6;
			 MuPDFCore mupdfCore = new MuPDFCore(bookFile.getAbsolutePath());
			 @SuppressWarnings("unused")
			 int count = mupdfCore.countPages();
			 PointF size = mupdfCore.getPageSize(pi.pageNo - 1);
			int thumbnailWidth = mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_width")) - 2;
			int thumbnailHeight = mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_height")) - 2;
			// The page is scaled to fit inside the grid cell while keeping its aspect ratio. For
			// example grid dimensions of 202 by 302 give a 200 by 300 target; a 400 by 500 page
			// takes scale min(0.5, 0.6) = 0.5 and becomes 200 by 250.
			float sourceScale = Math.min(thumbnailWidth / size.x, thumbnailHeight / size.y);
			Point newSize = new Point((int)(size.x * sourceScale), (int)(size.y * sourceScale));
			Point mSize = newSize;
			Bitmap bm = null;
			// A zero-sized page would make createBitmap throw, so no bitmap is drawn and nothing
			// is saved.
			if (mSize.x > 0 && mSize.y > 0) {
				bm = Bitmap.createBitmap(mSize.x, mSize.y, Bitmap.Config.ARGB_8888);
				mupdfCore.drawPage(pi.pageNo - 1, bm, mSize.x, mSize.y, (int)0, (int)0, mSize.x, mSize.y);
			}
			if(bm != null){
				BitmapUtil.saveBitmap2jpg(com.elnoren.util.Util.getBookDirectory(ssid), "Cover.jpg", bm);
			}
			// Releases the native document; an exception thrown earlier skips this call.
			mupdfCore.onDestroy();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
}
