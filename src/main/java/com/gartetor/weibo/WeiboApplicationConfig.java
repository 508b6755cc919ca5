/*
 * Public, non-final static settings for the weibo module. WeiboService reads the two update
 * endpoints according to account platform, and callers may reassign any field at runtime.
 */
package com.gartetor.weibo;

/**
 * 微博模块的配置
 */
public class WeiboApplicationConfig {

	/** 分享到微博时附带的应用下载地址，由应用设置 */
	public static String APP_DOWNLOAD_URL = "";

	/** 各平台的授权（取 access_token）地址：新浪、腾讯、人人 */
	public static String[] OAUTH_URLS = {
			"http://api.weibo.example/oauth2/access_token",
			"http://open.t.qq.example/cgi-bin/oauth2/access_token",
			"http://graph.renren.example/oauth/token" };

	/** 发微博地址：新浪、腾讯 */
	public static String SINA_UPDATE_URL = "http://api.weibo.example/2/statuses/update.json";
	public static String TENCENT_UPDATE_URL = "http://open.t.qq.example/api/t/add";
}
