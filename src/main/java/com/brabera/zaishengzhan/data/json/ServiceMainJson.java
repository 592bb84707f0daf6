package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceMainJson{
	public boolean success;
	public String msg;
	public int errorCode;
	/**
	 * Envelope fields sit at the top level; page content is in obj.
	 */
	public ServiceMain obj;

	public class ServiceMain{
		// 第一个banner
		public ArrayList<Banner> banners;
		// 活动
		public ArrayList<Banner> giant_screen_ads;
		// banner 下方4个Icon
		public ArrayList<Banner> entry_icons;
		// 推荐商品 包含 3个Icon
		public ArrayList<ServiceRecommend> recommends;
		// 城市名
		public String city_name;
		public String city_code;
		//用户状态 1 新手 2 营养保癣号  3  服务床位号 0 其他
		public String customer_status;

		//添加大促活动，场景页管家服务入口 ，终端营销位icon EntranceIcon bird_got_pic,bird_presell_pic
		public Banner event;

		//添加 tips,profession 较小 的图片提示
		public Banner tips;

		//添加组合数据
		public MainSpecial special_offers;
	}

	// 底部推荐商品
	public class ServiceRecommend extends Banner{
		/**
		 * Inherits Banner fields and adds its product list.
		 */
		public ArrayList<ServiceRecommendProducts> recommend_products;
	}
	
	//添加组合数据活动
	public class MainSpecial{
		/**
		 * Three Banner slots for the combined offer block; any may be null.
		 */
		public Banner right;
		public Banner top;
		public Banner bottom;
	}
}
