/*
 * Standalone envelope whose obj is the cart quantity as a plain int.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 购物车的数量
 */
public class CartQuantityJson {
	public boolean success;
	public String msg;
	public int errorCode;
	public int obj;
}
