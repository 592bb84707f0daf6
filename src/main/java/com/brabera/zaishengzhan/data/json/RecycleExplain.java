/*
 * One explanation block made of an image, a link and text.
 */
package com.brabera.zaishengzhan.data.json;

public class RecycleExplain
{
	public String	imageUrl;	//地址

	public String	linkUrl;		// 链接

	public String	explainContent;		// 文字说明

}
