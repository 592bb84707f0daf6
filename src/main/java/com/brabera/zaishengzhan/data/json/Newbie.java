/*
 * Data for a first-load guide page: an image and an activity URL.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 首次加载页面。
 */
public class Newbie
{
	public String	image;

	public String	activity_url;// 设置点击注册按钮URL
}
