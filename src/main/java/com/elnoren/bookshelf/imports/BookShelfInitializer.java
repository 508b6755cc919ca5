/*
 * Seeds the shelf database with one bundled book. If that book's ssid is not stored yet, it unzips
 * a raw resource into the home folder and reads metadata from the extracted .pdzx. It then adds an
 * MD5 checksum, saves a cover taken from a temporary EPUB conversion, and inserts the record. The
 * DAO and uniqueId are filled during construction, so initialize works only on an instance built
 * through the constructor.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.bookshelf.util.BitmapUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.bookCert;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.elnoren.util.certHandler;
import com.gartetor.util.SecurityUtils;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.Utils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * 
 *@classname BookShelfInitializer.java
 *@function
 *	初始化书架用户的数据
 */

public class  BookShelfInitializer{
	@Inject
	private IShelfDao shelfDao;
	
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	private Context context;
	/**
	 * One value is used as the database key, the folder name and the .pdzx base name, so it must
	 * match the file inside the bundled archive.
	 */
	private String defaultBookSsid = "99000384";//raw下默认pdzx图书的ssid
	
	public  BookShelfInitializer(Context context) {
		this.context = context;
		RoboInjector inject = RoboGuice.getInjector(context);
		// Fills the @Inject fields. Until this returns, shelfDao and uniqueId are null.
		inject.injectMembersWithoutViews(this);
	}
	/**
	 * 将raw中的pdzx放入到sd中
	 * 将pdzx转成epub以获取封面
	 * 将pdzx书插入数据库
	 * 
	 * bookRawId(R.raw.xxxxx)
	 * 
	 */
	public void initialize(int bookRawId) {
		
		//1、查询数据库根据ssid判断书是否在数据库中
		if(shelfDao.isExist(defaultBookSsid)){
			// A stored ssid means nothing is extracted or inserted, so repeated calls are cheap.
			return ;   //书存在
		}else {
			if(unzipBookFileToSd(bookRawId)){
				File pdzxFile = Util.getBookFile(ConstantModule.homeFolder, defaultBookSsid, 5);
				// The unzip can report success while the file is not at the path getBookFile
				// builds. In that case nothing is inserted.
				if(!pdzxFile.exists()){
					return ;
				}
				Book book = getPdzxBookInfo(pdzxFile);
				try {
					String md5 = SecurityUtils.getFileMD5CheckNum(pdzxFile);
					book.md5 = md5;
				} catch (Exception e) {
					// A checksum failure is only logged, and the book is still inserted without an
					// md5.
					e.printStackTrace();
				}
				//保存封面
 				File coverFile = Util.getCoverFile(defaultBookSsid);
				// The cover is rebuilt only when no cover file exists yet, so an existing cover is
				// never overwritten.
				if(!coverFile.exists()){
					getBookCover(book,pdzxFile);
				}
				
				if (book != null) {  //插入书架数据库中
					shelfDao.insert(book);
				}
			}
		}
	}
	
	private void getBookCover(Book book,File pdzxFile){
		String epubFilePath = getPdzxToEpubBookInfo(pdzxFile.getAbsolutePath());
		// A null path means no usable certificate was found, and the book gets no cover.
		if(epubFilePath != null){
			EpubParser epubParser = EpubParser.getInstance(context);
			Book epubBook = epubParser.getBookInfo(epubFilePath,"com/elnoren/document/Book");
			Bitmap bitmap = null;
			if(epubBook.coverData != null){
				bitmap = decodeBitmapByArray(epubBook.coverData);
			}
			if(bitmap != null){
				BitmapUtil.saveBitmap2jpg(Util.getBookDirectory(book), "Cover.jpg", bitmap);
			}
			
			File epubFile = new File(epubFilePath);
			if(epubFile.exists()){
				// The temporary EPUB is needed only for the cover, so it is removed afterwards.
				epubFile.delete();
			}
		}
	}
	
	/**
	 * 解压raw中的图书到手机sd中
	 * @param bookRawId (raw中的资源id 比如R.raw.demo)
	 */
	private boolean unzipBookFileToSd(int bookRawId) {
		File bookFolder = new File(ConstantModule.homeFolder,defaultBookSsid);
		if (!bookFolder.exists()) {
			bookFolder.mkdirs();
		}
		
		File file = new File(bookFolder,defaultBookSsid+".pdzx");
		if(file.exists()){
			// An already extracted .pdzx skips the unzip and counts as success.
			return true;
		}
		InputStream in = context.getResources().openRawResource(bookRawId);
		// The unzip result decides whether initialize goes on.
		return Utils.unzip(in, bookFolder.getAbsolutePath());
	}
	
	/**
	 * pdzx 折成book 对象
	 * @param pdzx
	 * @return
	 */
	private Book getPdzxBookInfo(File pdzx) {
		PdzReader pdzReader = new PdzReader();
		Book book = pdzReader.getMetaData(pdzx.getAbsolutePath());
		if (book != null) {
			// Type 5 matches the type that initialize passes to Util.getBookFile.
			book.setBookType(5);
			book.setBookPath(pdzx.getAbsolutePath());
			book.setCompleted(1);
			book.book_source = 2;
		}
		return book;
	}
	
	/**
	 * byte[]转Bitmap
	 * 
	 * @return
	 */
	private Bitmap decodeBitmapByArray(byte[] decodedByte) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int byteSize = decodedByte.length;
		// The options ask for a full decode with no dithering, at four bytes per pixel.
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true; 
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return BitmapFactory.decodeByteArray(decodedByte, 0, byteSize, opts);
	}
	
	/**
	 * 自定义pdg图书验证方法
	 */
	private bookCert checkBookCert(PdgParserEx parser,String pdg){
		String certs = getBookCert(parser, pdg);
		if (certs == null)
			return null;	
		bookCert cert = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			certHandler chandler = new certHandler();
			reader.setContentHandler(chandler);
			// getBytes encodes the certificate text with the platform default charset.
			InputSource sources = new InputSource(new ByteArrayInputStream(certs.getBytes()));
			reader.parse(sources);
			bookCert bc = new bookCert();
			bc = chandler.getBookCert();
			// A certificate counts only if it parses and has a non-empty book key. Any parse
			// exception leaves cert null.
			if (bc != null&&!StringUtil.isEmpty(bc.getBookKey())) {
				cert = bc;
			}
		} catch (Exception e) {
		}
		return cert;
	}
	
	/**
	 * 自定义pdg图书获取cert的方法
	 * @param pdg
	 * @return 字符串
	 */
	private String getBookCert(PdgParserEx parser, String pdg) {
		int certCount[] = new int[1];
		int version[] = new int[1];
		certCount[0] = 0;
		version[0] = 0;
		String strcert = parser.getCert(pdg, "0", uniqueId);
		// Both a null and an empty string mean there is no certificate.
		if (strcert != null && strcert.length() > 0) {
			return strcert;
		} else {
			return null;
		}
	}
	
	private String getPdzxToEpubBookInfo(String pdzxPath){
		PdgParserEx parser = new PdgParserEx();
		bookCert certSult = this.checkBookCert(parser, pdzxPath);
		String file = null;
		if(certSult != null) {		
			String bookkey = certSult.getBookKey();		
			String dirStr = ConstantModule.homeFolder.toString();
			file = dirStr + "/pdzx_temp.epub";
			File tempFile = new File(file);
			// The temporary path is fixed, so an old file left there is deleted before conversion.
			if(tempFile.exists()){
				tempFile.delete();
			}
			parser.getOutputFile(pdzxPath, file, bookkey);
		}
		return file;
	}
}
