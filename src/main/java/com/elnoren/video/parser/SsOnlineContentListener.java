/*
 * Callbacks that receive each parsed play-list bean as it completes, then one end-of-document
 * signal.
 */
package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

public interface SsOnlineContentListener {
    public void onEndElement(SSVideoPlayListBean playListBean);
    public void onEndDocument();
}
