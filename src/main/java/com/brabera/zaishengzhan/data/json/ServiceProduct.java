/*
 * Describes one service product: code, life id, title, image, price, quantity, sales, stars,
 * label, nested child items, promotions, bought counts, quota, images and reviews. ServiceGift
 * describes a promotion. It can nest further ServiceGift objects for the increase and gift kinds,
 * along with lists of added, gifted and member products.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceProduct{
	public boolean hasBuy;
	public boolean canBuy;
	
	public String code;
	public int life_id;
	public String title;
	public int id;
	public String image;
	public String path;
	public String type;
	public String price;
	
	/**
	 * Starts at 1 rather than 0 when the object is constructed.
	 */
	public int quantity = 1;
	public int comments;
	public String market_price;
	// 销量
	public int sales;
	// 星星数
	public int stars;
	// 标签
	public String label;
	
	// 商品集合
	public ArrayList<ServiceProduct> items = null;
	
	//体现加速商品数量，新加的属性
	public int hasBuyQuantity;
	public int lifeItemId;
	// 促销
	public ServiceGift promotionInfo = null;
	// 活动
	public ArrayList<ServiceCar.ServicePromotionsItem> promotions;
	
	
	//气象云
	// 增加购物车数量
	public int amount;
	public boolean hasBought;
	// 限额
	public int quotaAmount;
	
	public String[] images = null;
	
	public ArrayList<Review> reviews = null;
	
	public class ServiceGift{
		public int type;
		public String type_text;
		// 那种促销 increase, gift
		public ServiceGift increase = null;
		public ServiceGift gift = null;
		// 增加商品
		public ArrayList<ServiceProduct> increaseItems = null;
		// 赠品商品
		public ArrayList<ServiceProduct> giftItems = null;
		public ArrayList<ServiceProduct> items = null;
		// 活动标题
		public String title;
		// pro_title
		public String name;
		public String path;
		// <font color=''></font>
		public String color;
	}
}
