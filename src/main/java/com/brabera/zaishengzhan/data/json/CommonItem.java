/*
 * Minimal result pair: a code string and an int quantity.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 一些请求的统一返回数据
 */
public class CommonItem {

	public String code;
	public int quantity;
}
