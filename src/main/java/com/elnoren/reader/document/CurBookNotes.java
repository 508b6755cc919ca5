/*
 * Holder whose public Notes array carries every NoteInfo of one book; it is null until assigned.
 */
package com.elnoren.reader.document;

/**
 * 一本书的全部标注
 */
public class CurBookNotes {

	public NoteInfo[] Notes;
}
