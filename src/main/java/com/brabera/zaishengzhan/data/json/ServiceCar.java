/*
 * Describes the service cart response. obj holds the totals, product lists, promotions and gifts,
 * the discount and effective price, one notification, and header banners with the life id. A
 * promotion item can list gift products, and ServiceProduct in turn lists ServicePromotionsItem,
 * so the two types nest each other.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceCar {
	public boolean success;
	public String msg;
	public int errorCode;
	
	public ServiceCarClass obj;
	
	public class ServiceCarClass{
		public int product_type;
		/**
		 * The totals arrive as strings, not numbers, so any arithmetic needs parsing first.
		 */
		public String totalPrice;
		public String totalQuantity;
		public ArrayList<ServiceProduct> products;
		// 服务列表
        public ArrayList<ServiceProduct> normal_items;
		/**
		 * Promotions shown as notices; each promotion's gifts list starts as null in code.
		 */
		public ArrayList<ServicePromotionsItem> inform_promotions;
		// 参加活动的商品
		public ArrayList<ServiceProduct.ServiceGift> promotions;
		
		public String discount;
		public String effective_price;
		
		// 通知放在外面
		public ServiceNotification notification;

		//添加in服务购物车头部
		public int life_id;
		public String life_title;
		public ArrayList<Banner> banners;
	}
	
	// 活动
	public class ServicePromotionsItem {
		// 活动id
		public int pro_id;

		// 名称
		public String title;

		// 类型
		public int type;
		public String type_text;

		// 开始时间
		public String begin_date;
		// 结束时间
		public String end_date;

		// 颜色
		public String color;
		
		// pro_title
		public String name;
		public String path;
		
		// 需要打的折扣
		public float discount;

		// 简介
		public String introduction;

		// 赠品
		public ArrayList<ServiceProduct> gifts = null;
	}
	
	// 通知
	public class ServiceNotification {
		// 通知信息
		public String inform_message;
		// 通知url_key
		public String url_key;
		// 通知时间
		public int time;

		//添加in新通知返回实体
		public String notification_id;//通知Id
		/**
		 * The only values noted are nav or link.
		 */
		public String item_type;//{nav,link}
	}
}
