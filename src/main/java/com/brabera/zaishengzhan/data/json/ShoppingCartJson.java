/*
 * Holds the shopping cart reply in plain fields. The success flag, message and error code wrap
 * obj, which carries the quantity, prices as text, item lists split into normal, failed and
 * promotion entries, a recommendation block, the cart bar styling, and the condition type, text
 * and value. The nested classes only hold fields; nothing here parses, checks or computes.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 商城购物车
 */
public class ShoppingCartJson {
	public boolean success;
	public String msg;
	public int errorCode;
	public ShoppingCartData obj;

	public static class ShoppingCartData {
		public int quantity;
		public String total_price;
		public String effective_price;
		public String discount_price;
		public String vip_discount_price;
		public ArrayList<ShoppingCarProduct> normal_items;
		public ArrayList<ShoppingCarProduct> failure_items;
		public ArrayList<ShoppingCarProduct> promotions;
		public ArrayList<ShoppingCarProduct> unmet_promotions;
		public Recommend recommend;
		public CartBar cart_bar;
		// 0 无 1 链接 2 凑单商品
		public int condition_type;
		public String condition_text;
		public ConditionValue condition_value;
		public Banner empty_button;
	}

	public static class Recommend {
		public String text;
		public ArrayList<ShoppingCarProduct> items;
	}

	public static class CartBar {
		public String cart_bar_lable_text;
		public String cart_bar_lable_color;
		public String cart_bar_text;
		public String cart_bar_font_color;
		public String cart_bar_color;
		public String cart_bar_url_key;
		public int cart_bar_item_type;
	}

	public static class ConditionValue {
		public String name;
		public String code;
		public String image;
		public String price;
		public String path;
	}
}
