package com.elnoren.document;

/**
 * 云端操作结果，result为0表示成功
 */
public class CloudResult {

	/** 0:成功, -1:失败 */
	public int result = -1;
	/** 服务器返回的Result-Code */
	public int resultCode = 0;
	/** 服务器新的版本号 */
	public int newRevision = 0;
	/** 共享状态 */
	public int share_status = 0;
	/** 是否需要发送广播 1:需要 */
	public int sendBroadcast = 0;
	/** 返回内容 */
	public String content;
}
