/*
 * BaseResultJson subclass for a timed sale page. It holds city pairs, customer status, two long
 * time values, ended and buying flags, and banners that reuse MainRecyclingNew.RecyclingJson. It
 * also holds MorningProduct entries with prices, stock counts, and start and end texts.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MorningMarket extends BaseResultJson{
	public String city_code;
	public String city_name;
	public String customer_city_code;
	public String customer_city_name;
	public int customer_status;
	public long systemTime;
	public long timeDistance;
	public boolean isEnded;
	public boolean isBuying;
	public ArrayList<MainRecyclingNew.RecyclingJson> morningBanners;
	public ArrayList<MorningProduct> mskProducts;
	
	public class MorningProduct{
//		productID	商品ID
		public String productID;
//		productSN	货号
		public String productSN;
		public String name;
		public String path;
		public String skPrice;
		public String price;
		public String image;
		public String startText;
//		originalCount	原始库存
		public int originalCount;
//		remainderCount	剩余库存
		public int remainderCount;
//		buyedCount	已抢的总数
		public int buyedCount;
//		memberBuyedCount	注册用户已抢的总数
		public int memberBuyedCount;
		/**
		 * stock and quotaAmount are held apart from the other counts; nothing here derives one
		 * count from another.
		 */
		public int quotaAmount;
		public int stock;
		public boolean isStarted;
		public boolean isSoldOut;
		public boolean finished;
		public String startDate;
		public String endDate;
	}
}
