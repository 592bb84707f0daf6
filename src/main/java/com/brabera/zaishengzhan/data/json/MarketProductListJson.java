/*
 * BaseResultJson subclass carrying a named group's item_type, url_key, link name and Product list.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MarketProductListJson extends BaseResultJson {
	public String name;
	public int item_type;
	public String url_key;
	public String linkName;
	public ArrayList<Product> products;
}
