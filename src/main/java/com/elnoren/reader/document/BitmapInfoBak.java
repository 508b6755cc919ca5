/*
 * Immutable holder pairing a redrawn page's PNG bytes with the note index and file (chapter) id it
 * belongs to. The array is stored as passed, not copied.
 */
package com.elnoren.reader.document;

/**
 * 添加标注后重绘的页面：图像数据(PNG)、标注编号与所在文件(章节)
 */
public class BitmapInfoBak {

	private byte[] byteArray;

	private int index;

	private int fileId;

	public BitmapInfoBak(byte[] byteArray, int index, int fileId) {
		this.byteArray = byteArray;
		this.index = index;
		this.fileId = fileId;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public int getIndex() {
		return index;
	}

	public int getFileId() {
		return fileId;
	}
}
