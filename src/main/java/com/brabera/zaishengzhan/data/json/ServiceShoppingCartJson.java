/*
 * Wraps a service shopping cart response. obj holds the total, discount and effective prices as
 * strings, the life id, and the normal items, promotions and unmet promotions, all as
 * ShoppingCarProduct lists.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 服务购物车
 *
 */
public class ServiceShoppingCartJson {
	public boolean success;
	public String msg;
	public int errorCode;
	
	public ServiceShoppingCart obj;
	
	public class ServiceShoppingCart{
		public String total_price;
		// 服务列表
		public ArrayList<ShoppingCarProduct> normal_items;
		
		public String discount_price;
		public String effective_price;
		public String life_id;
		// 活动
		public ArrayList<ShoppingCarProduct> promotions;
		// 不能参加的
		public ArrayList<ShoppingCarProduct> unmet_promotions;
	}
}
