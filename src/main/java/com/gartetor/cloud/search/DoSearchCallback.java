/*
 * Callback that runs a search with the given content string.
 */
package com.gartetor.cloud.search;

/**
 * 搜索调用的回调
 */
public interface DoSearchCallback {
    public void doSearch(String content);
}
