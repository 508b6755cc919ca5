/*
 * Adds two int accessors to IndexInfo: an existing byte count and a total byte count.
 */
package com.elnoren.download.book.old;

public interface PdzIndexInfo extends IndexInfo {

    int getExistBytes();
    
    int getTotalBytes();
    
}
