/*
 * Holds a mutable static network-type setting, chosen from three constants and defaulting to
 * mobile.
 */
package com.elnoren.download.util;

public class DownloadConfig {
    public static final int NET_TYPE_MOBILE = 1;
    public static final int NET_TYPE_WIFI = 2;
    public static final int NET_TYPE_ALL = 3;

    public static int confirmDownloadNetType = NET_TYPE_MOBILE;   //配置 二次连接网络  1:移动网络  2:wifi  3:全部
}
