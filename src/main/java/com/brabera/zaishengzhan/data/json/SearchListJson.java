/*
 * Wraps a product search response whose obj holds the matched products and the current cart
 * quantity.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class SearchListJson {
	public boolean success;
	public String msg;
	public int errorCode;
	public SearchProducts obj;
	
	public class SearchProducts{
		// 搜索商品
		public ArrayList<MainRecommendProduct> products;

		// 购物车数量
		public int cart_quantity;
	}
}
