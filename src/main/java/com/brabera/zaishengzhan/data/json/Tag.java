/*
 * Plain field holder for one tag's name, display text and click count.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 评价标签
 */
public class Tag {
	public String tag_name;
	public String text;
	public int clickTime;
}
