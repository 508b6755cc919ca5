package com.elnoren;

/**
 * 应用全局配置
 * 
 */
public class AppConfig {
	
	/** 是否个人版面PAD版本 */
	public static final boolean personalPadVer = false;	
}
