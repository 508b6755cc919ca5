/*
 * Shares one key name, under which the app saves its static settings.
 */
package com.elnoren;

public interface Constant {

	public static final String SS_CONFIG = "ss_Config";//应用静态参数保存
}
