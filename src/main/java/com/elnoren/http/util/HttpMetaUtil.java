/*
 * Wraps an integer flag field and tests its lowest bit, which marks that cached data must not be
 * used.
 */
package com.elnoren.http.util;

/**
 * 解析meta标志位
 */
public final class HttpMetaUtil {

    //不允许cache覆盖，从服务器重新获取
    private static final int NO_COVER_MASK = 1;

    private int meta;

    HttpMetaUtil(int meta) {
        this.meta = meta;
    }

    public static HttpMetaUtil create(int meta) {
        return new HttpMetaUtil(meta);
    }

    public boolean isNoCover() {
        // Example: meta 3 gives 3&1=1, so true; meta 2 gives 0, so false.
        return (meta & NO_COVER_MASK) == NO_COVER_MASK;
    }
}
