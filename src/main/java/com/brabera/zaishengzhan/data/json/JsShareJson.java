/*
 * Flat holder of a title, content text, image URL and image position, an image list, a path, a
 * type, a payType and a Parameters object.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class JsShareJson {
	public int payType;
	public String imgUrl;
	public int imgPosition;
	public Parameters parameters;
	public String title;
	public String shareContent;
	public String path;
	public int type;
	public ArrayList<String> images;
}
