package com.elnoren.reader;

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
	private PdgParserEx pdgParser;
	private pdzParser pdzParser;
	private int bookType;
	public PdzReader(){
		pdgParser = new PdgParserEx();
		pdzParser = new pdzParser();
	}
	public void setUniqueId(String did){

	}
	public Book getMetaData(){
		Book result = null;
		
		String metaData = "";
		if(bookType==1)
			metaData = pdgParser.getMetaData();
		else
			metaData = pdzParser.getMetaData();
		
		try 
		{ 
			// Create a new instance of the SAX parser 
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader(); 
			// Do not resolve external entities from book metadata
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// Create a new ContentHandler and apply it to the XML-reader 
			metaDataHandler handler = new metaDataHandler();
			xr.setContentHandler(handler); 
			InputSource inSource = new InputSource(new ByteArrayInputStream(metaData.getBytes()));
			xr.parse(inSource); 
			
			

			new Book();
			Book buffer = handler.getBookMetaData();
			if(buffer!=null)
				result = buffer;

		}catch(Exception e)
		{
		}
		return result;
	}
	public Book getMetaData(String path)
	{
		Book result = null;
		String metaData = pdgParser.getMetaDataEx(path);
		if(metaData!=null && metaData.length()>=4)
		try 
		{
			// Create a new instance of the SAX parser 
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader(); 
			// Do not resolve external entities from book metadata
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// Create a new ContentHandler and apply it to the XML-reader 
			metaDataHandler handler = new metaDataHandler();
			xr.setContentHandler(handler); 
			InputSource inSource = new InputSource(new ByteArrayInputStream(metaData.getBytes()));
			xr.parse(inSource); 
			
			new Book();
			Book buffer = handler.getBookMetaData();
			if(buffer!=null)
				result = buffer;

		}catch(Exception e)
		{
			Log.v("Sys.out","解析出错"+e.getMessage());
		}
		return result;
	}



	
}
