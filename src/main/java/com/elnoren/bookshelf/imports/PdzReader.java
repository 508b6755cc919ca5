/*
 * Reads book metadata as an XML string from one of two parsers and turns it into a Book through a
 * SAX parse with a metaDataHandler. Both getMetaData variants build a fresh reader, switch off
 * external entities before parsing, and return null when the XML is absent or fails to parse.
 */
package com.elnoren.bookshelf.imports;

import android.util.Log;

import com.elnoren.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PdzReader {
	private int bookType;
	
	private PdgParserEx pdgParser;
	
	private pdzParser pdzParser;
	
	public PdzReader(){
		pdgParser = new PdgParserEx();
		pdzParser = new pdzParser();
	}

	public void setUniqueId(String did) {
	}
	
	public Book getMetaData() {
		Book book = null;
		String metaDataXml = null;
		// Only a bookType of 1 reads from pdgParser; any other value, including the default 0,
		// reads from pdzParser.
		if(bookType==1){
			metaDataXml = pdgParser.getMetaData();
		}else{
			metaDataXml = pdzParser.getMetaData();
		}
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			metaDataHandler handler = new metaDataHandler();
			xr.setContentHandler(handler);
			// A null XML string throws here and is caught, so the method returns null.
			xr.parse(new InputSource(new ByteArrayInputStream(metaDataXml
					.getBytes())));
			book = new Book();
			book = handler.getBookMetaData();
		} catch (Exception e) {
		}
		
		return book;
	}

	public Book getMetaData(String bookPath) {
		Book book = null;

		String metaDataXml = pdgParser.getMetaDataEx(bookPath);
		
		// Strings under four characters are not parsed and yield null.
		if (metaDataXml != null && metaDataXml.length() >= 4) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
				metaDataHandler handler = new metaDataHandler();
				xr.setContentHandler(handler);
				InputSource is = new InputSource(new ByteArrayInputStream(
						metaDataXml.getBytes()));
				xr.parse(is);
				book = new Book();
				book = handler.getBookMetaData();
			} catch (Exception e) {
				Log.v("Sys.out", "解析出错" + e.getMessage());
			}
		}

		return book;
	}

	// 元数据来自书籍文件,不解析外部实体
	private void disableExternalEntities(XMLReader xr) {
		// A failure to set either feature is swallowed, so a reader that rejects it still parses.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

}
