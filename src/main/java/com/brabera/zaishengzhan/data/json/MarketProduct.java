/*
 * Named product group with link fields, a Product list and a MarketRecomendJson that stays null
 * unless assigned.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MarketProduct {
	public String url_key;
	public String linkName;
	public int item_type;
	public String name;
	public String color;
	public ArrayList<Product> products;
	public MarketRecomendJson mMarketRecomend=null;
}
