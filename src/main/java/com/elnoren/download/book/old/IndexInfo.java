package com.elnoren.download.book.old;

public interface IndexInfo {
    /**
     * @return {@link DownloadIndex#DL_TYPE_PAGE} 或 {@link DownloadIndex#DL_TYPE_PDZ}
     */
    int getType();

    String getBookProtocol();
    
    void setBookProtocol(String protocol);
}
