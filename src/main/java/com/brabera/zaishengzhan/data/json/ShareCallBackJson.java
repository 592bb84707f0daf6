package com.brabera.zaishengzhan.data.json;

/**
 * Result of a share callback; results holds 0, -1 or -2.
 */
public class ShareCallBackJson
{
	public int results;// 0：发送成功
	// -1失败
	// -2取消
	public int type;// 分享类型
	// 0原来的分享
	// 1发红包的分享

}
