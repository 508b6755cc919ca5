package com.elnoren.share;

/**
 * 分享模块的配置
 */
public class Constants {

	/** 微信开放平台的 AppID，由应用设置 */
	public static String APP_ID_WEIXIN = "";

	/** 分享链接的前缀，后接分享参数（shareMediaType=..&..），由主界面按 ACTION_VIEW 处理 */
	public static String SHARE_START = "mobilelibshare://share?";

	/** 微信回调时使用的 Action */
	public static class WxAction {
		/** 微信向应用索取内容 */
		public static String WxToolBarCallBackAction = "com.elnoren.share.WxToolBarCallBackAction";
		/** 从微信打开分享的订阅内容 */
		public static String WxGoRssAction = "com.elnoren.share.WxGoRssAction";
	}
}
