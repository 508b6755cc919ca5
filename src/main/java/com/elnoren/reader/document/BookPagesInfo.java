/*
 * Wraps one reading-record string in the chapter,offset form that PageWordInfo.getFirstWordRecord
 * builds.
 */
package com.elnoren.reader.document;

/**
 * epub/txt 的阅读记录：书中位置(章节,字符偏移)，与字号无关
 */
public class BookPagesInfo {

	private String record;

	public void setRecord(String record) {
		this.record = record;
	}

	public String getRecord() {
		return record;
	}
}
