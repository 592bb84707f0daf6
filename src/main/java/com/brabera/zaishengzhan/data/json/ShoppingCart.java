/*
 * Describes the shop cart: prices before promotion and rank, the rank, promotion and total
 * discounts, effective price, quantity, coupons, cart bar link and colour, a condition with its
 * products, increase offers, and normal and promotion groups. Each CartList group holds
 * ShoppingCarProduct entries plus gift items that are shown only. A group also carries its
 * promotion type, title, subtotals and disabled state.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/* 购物车 */
public class ShoppingCart extends BaseResultJson{
	public String price_before_promotion;
	public String price_before_rank;
	// 用户等级折扣
	public String discount_rank;
	// 活动折扣
	public String discount_promotion;
	// 总折扣
	public String discount;
	
	// 实付款
	public String effective_price;
	
	public int quantity;
	
	public String formatted_scale;
	
	// 优惠券 公司赠送
	public ArrayList<Coupon> coupons;
	
	public String cart_bar_url_key;
	public String cart_bar_color;
	public int cart_bar_item_type;
	
	public String cartStatusBar;

	public String conditionPath;
	public String conditionText;
	public String conditionCode;
	public ArrayList<Product> conditionProducts;
	
	public ArrayList<Increase> increases;
	
	public ArrayList<CartList> normalList;
	// 优惠或赠品
	public ArrayList<CartList> promotions;
	
	/**
	 * A gift line shown inside a group: image, label, code and quantity.
	 */
	public class Gift{
		public String image;
		public String label;
		public String code;
		public int quantity;
	}
	
	// 正常价格
	public class CartList{
		// 购物车商品
		public ArrayList<ShoppingCarProduct> cartItems ;
		// 赠送的商品(不是真优惠)，只显示，服务端已经加入购物车
		public ArrayList<Gift> giftItems;
		
		
		public int type;
		public String title;
		public String end_date;
		public int discount;
		public String color;
		//型
		public String type_text;
		// 满减
		public String name;
		public String path;
		public  int quantity;
		public String subtotal;
		public String effective_subtotal;
		// 打X折
		public String warn_title;
		// 是点击灰色状态
		public boolean isDisabled;
	}
	
	/**
	 * An add-on offer. The first six fields are shared with the groups; the rest describe the
	 * product with its price, quota, stock and whether it can be bought.
	 */
	public class Increase{
		public String title;
		// 型:满减,特价,打折,赠送商品,..
		public String type_text;
		public int quantity;
		public String path;
		public String name;
		public String color;
		
		//以上是公共的
		
		public int id;
		public String label;
		public String price;
		public String image;
		public String code;
		public String subtotal;
		// 限额数量
		public String formatted_quota_amount;
		public String effective_price;
		public String effective_subtotal;
		public boolean is_low_stock;
		//是否可以购买
		public boolean hasBuy;
	}
}
