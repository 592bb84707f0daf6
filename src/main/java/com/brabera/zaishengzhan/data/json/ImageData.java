/*
 * Image entry with a thumbnail and a full image URL, plus a position and a title.
 */
package com.brabera.zaishengzhan.data.json;

public class ImageData
{
	public String	thumbnail;	// 图片缩略图

	public String	imgUrl;		// 图片地址

	public int position;

	public String title;

}
