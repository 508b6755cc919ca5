/*
 * Callbacks for notes: long-press start, move and release, drawing a page's notes, and a save's
 * result and color.
 */
package com.elnoren.reader.bookreader;

import android.view.MotionEvent;

public interface NoteListener
{
    abstract void onLongPress(MotionEvent event);
    abstract void onLongPressUp(MotionEvent event);
    abstract void onLongPressMove(MotionEvent event);
    abstract void drawCurPageNote(BookPageInfo pageInfo);
    abstract void onSaveNoteComplete(boolean isSuccess, int color);
}
