/*
 * Declares callbacks an implementer receives for note color, line-size, menu-size and delete
 * events.
 */
package com.elnoren.reader.note;

public interface NoteMenuAction {
	void onNoteColorChanged(int colorFR);
	void onNoteLineSizeChanged(int position);
	void onMenuSizeChanged();
	void onDelete();
}
