/*
 * Plain holder with two public fields for a book certificate's parameter string and its XML.
 */
package com.elnoren.reader.document;

/**
 * 书籍证书：证书参数串(ver=…&un=…&type=…&unit=…)与证书 XML
 */
public class BookCertInfo {

	public String certParam;

	public String certXml;
}
