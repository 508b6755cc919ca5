/*
 * Parses a book certificate from XML into a BookCertJC, then checks it by recomputing an auth code
 * over its fields and comparing it with the certificate's stored auth value. Separately, it reads
 * a parameter string through StringParser into a BookCertParamInfo, taking only the keys ver, un,
 * type and unit. Results are kept in instance fields, so getBookCert and getBookKey return null
 * until parseCert has parsed a certificate.
 */
package com.elnoren.reader.util;

import com.elnoren.document.BookCertJC;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookCertParamInfo;
import com.elnoren.util.BookCertJCHandler;
import com.elnoren.util.Security;
import com.elnoren.util.StringParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CheckBookCert {

	/**
	 * Replaced only when a parse finishes without an exception, so a failed parse leaves the
	 * previous certificate in place.
	 */
	private BookCertJC bookCert;

	/**
	 * Created lazily by parseParam and reused, so a key missing from a later parameter string
	 * keeps its earlier value.
	 */
	private BookCertParamInfo mBookCertParamInfo;

    public BookCertJC getBookCert() {
        return bookCert;
    }
	public String getBookKey() {
		return bookCert == null ? null : bookCert.getBookKey();
	}

	/**
	 * Returns -10 for missing or too short XML and -20 if parsing throws; otherwise it returns the
	 * checkCert code.
	 */
	public int parseCert(BookCertInfo bci) {

		if (bci == null || bci.certXml == null || bci.certXml.length() < 4) {
			return -10;
		}

		int err = -20;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

            BookCertJCHandler handler = new BookCertJCHandler();

			xr.setContentHandler(handler);
			// Every external entity resolves to empty content, so entity references in the
			// certificate are read as nothing instead of being loaded.
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			InputSource inputSource = new InputSource(new ByteArrayInputStream(bci.certXml.getBytes()));
			inputSource.setEncoding("UTF-8");

			xr.parse(inputSource);

            bookCert = handler.getBookCert();
		} catch (Exception e) {
			return err;
		}
	
		err = checkCert();
		
		return err;
	}

	/**
	 * Returns -1 with no certificate, -2 if either auth value is null, -3 on a mismatch and 0 on a
	 * match. Null text fields are skipped, so createDate "A", expiry "B" and no user name
	 * contribute "AB". Reordering the appends changes the computed code.
	 */
	private int checkCert() {
		if (bookCert == null) {
			return -1;
		}

		StringBuilder sb = new StringBuilder();

		String strData;
		
		String temp = bookCert.getCreateDate();
		if (temp != null) {
			sb.append(temp);
		}
		
		temp = bookCert.getCertExpdate();
		if (temp != null) {
			sb.append(temp);
		}

		temp = bookCert.getUserName();
		if (temp != null) {
			sb.append(temp);
		}

		temp = bookCert.getUserId();
		if (temp != null) {
			sb.append(temp);
		}
		
		temp = bookCert.getSsid();
		if (temp != null) {
			sb.append(temp);
		}

		temp = bookCert.getBookKey();
		if (temp != null) {
			sb.append(temp);
		}

		temp = String.valueOf(bookCert.getDownloadPermission());
		if (temp != null) {
			sb.append(temp);
		}

		temp = String.valueOf(bookCert.getPrintPermission());
		if (temp != null) {
			sb.append(temp);
		}

		temp = String.valueOf(bookCert.getCopyPermission());
		if (temp != null) {
			sb.append(temp);
		}		
		
		temp = String.valueOf(bookCert.getSpreadPermission());
		if (temp != null) {
			sb.append(temp);
		}
		
		temp = String.valueOf(bookCert.getAvailableTime());
		if (temp != null) {
			sb.append(temp);
		}

		temp = String.valueOf(bookCert.getEncrypt());
		if (temp != null) {
			sb.append(temp);
		}

		temp = String.valueOf(bookCert.getBinddingType());
		if (temp != null) {
			sb.append(temp);
		}
		
		strData = sb.toString();

		String strLocalAuth;
		
		Security sec = new Security();
		
		strLocalAuth = sec.MakeAuthCodeV2(strData);
		
		int error = 0;
		
		String auth = bookCert.getAuth();
		
		if (strLocalAuth == null || auth == null) {
			error = -2;
			
			return error;
		}
		
		// Codes that differ only in letter case still match.
		if (strLocalAuth.compareToIgnoreCase(auth) != 0) {
			error = -3;
			
			return error;
		}
		
		return 0;
	}

	// 得到书的参数
	public boolean parseParam(BookCertInfo bci) {

        // Returns false without touching stored parameters when the input is missing or shorter
        // than four characters.
        if (bci == null || bci.certParam == null || bci.certParam.length() < 4) {
            return false;
        }

		if (mBookCertParamInfo == null) {
			mBookCertParamInfo = new BookCertParamInfo();
		}
		
		StringParser sp = new StringParser();
		sp.parser(bci.certParam);

		setValue(sp, "ver");
		setValue(sp, "un");
		setValue(sp, "type");
		setValue(sp, "unit");
		
		return true;
	}
	
	/**
	 * A non-numeric ver, type or unit makes Integer.valueOf throw NumberFormatException out of
	 * parseParam; unknown keys are ignored.
	 */
	private void setValue(StringParser sp, String key) {
		
		if (mBookCertParamInfo == null) {
			return;
		}
		
		if (key == null) {
			return;
		}
		
		String value = sp.getParameter(key);
		
		if (value == null) {
			return;
		}
		
		if (key.equalsIgnoreCase("ver")) {
			mBookCertParamInfo.setVersion(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("type")) {
			mBookCertParamInfo.setType(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("unit")) {
			mBookCertParamInfo.setUnit(Integer.valueOf(value));
		} else if (key.equalsIgnoreCase("un")) {
			mBookCertParamInfo.setUserName(value);
		}
	}
}
