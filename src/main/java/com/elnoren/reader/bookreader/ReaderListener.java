/*
 * Callbacks a reader host implements. PageShowMode casts its view's Context to this type and uses
 * it to report load status, page changes, loaded pages and hints, and to forward taps it does not
 * consume.
 */
package com.elnoren.reader.bookreader;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.document.PageInfo;

public interface ReaderListener
{
    public void back();
    
    public void showHintMessage(String mootipInfo);
    
    public void onLoadStatusChanged();
    
    public boolean isLoadingPage(boolean isLoading);
    
    public void onPageChanged(PageInfo pageInfo);
    
    public void loadingPageSuccess(BookPageInfo bpi);
    
    public boolean onSingleTapUp(MotionEvent e);
    
    public void goToPage(PageInfo page);

    public BookReaderInfo getBookReaderInfo();
    
    public void onClickButton(EnumReaderButton buttonEnum, View view, int currentStatus);

    public void updateToolsBar(int index, int newValue);
}
