/*
 * Response envelope with a list of splash images, each pairing a main image URL with a mask image
 * URL.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class SplashImageJson
{

	public ArrayList<SplashImage>	obj;

	public int						errorCode;

	public String					msg;

	public boolean					success;

	public class SplashImage
	{
		public String	imageUrl;		// 开屏大图

		public String	imageMaskUrl;	// 蒙版图

	}

}
