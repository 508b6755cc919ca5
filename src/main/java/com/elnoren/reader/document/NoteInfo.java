/*
 * Describes one epub/txt annotation as a span from (s_contentID, s_offset) to (e_contentID,
 * e_offset), so a note may cross chapters. type, colorIndex and the offsets are public fields,
 * while the ids and the tag go through accessors.
 */
package com.elnoren.reader.document;

/**
 * epub/txt 的一条标注：起止位置(文件即章节编号 + 字符偏移)、类型(0 高亮，1 批注)、颜色与批注文字
 */
public class NoteInfo {

	public int type;

	public int colorIndex;

	public int s_contentID;

	public int s_offset;

	public int e_contentID;

	public int e_offset;

	private int noteID;

	private int fileID;

	private int bookID;

	private String noteTag;

	public int getNoteID() {
		return noteID;
	}

	public void setNoteID(int noteID) {
		this.noteID = noteID;
	}

	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public void setBookID(int bookID) {
		this.bookID = bookID;
	}

	public String getNoteTag() {
		return noteTag;
	}

	public void setNoteTag(String noteTag) {
		this.noteTag = noteTag;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
}
