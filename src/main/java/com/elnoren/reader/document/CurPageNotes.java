/*
 * Same shape as CurBookNotes, but the Notes array holds only the annotations on the current page.
 */
package com.elnoren.reader.document;

/**
 * 当前页上的标注
 */
public class CurPageNotes {

	public NoteInfo[] Notes;
}
