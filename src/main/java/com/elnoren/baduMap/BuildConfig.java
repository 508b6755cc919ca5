package com.elnoren.baduMap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
