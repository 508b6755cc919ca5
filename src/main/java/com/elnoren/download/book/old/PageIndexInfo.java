/*
 * Adds two int accessors to IndexInfo: a total page count and an existing page count.
 */
package com.elnoren.download.book.old;

public interface PageIndexInfo extends IndexInfo{
    
    int getTotalPages();
    
    int getExistPages();
    
}
