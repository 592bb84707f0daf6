/*
 * Envelope of msg, success and errorCode around a Product list.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ProductsListJson {
	public String msg;
	public boolean success;
	public int errorCode;
	public ArrayList<Product> obj;
}
