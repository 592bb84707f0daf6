/*
 * Envelope of msg, success and errorCode whose obj is a MainMarket. MainMarket holds banner lists
 * for several page slots, a MainSpecial block of left, top and bottom banners, recommendation
 * groups, a cart count and two pairs of city code and name.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainMarketJson {
	public String msg;
	public boolean success;
	public int errorCode;
	public MainMarket obj;

	public class MainMarket {
		public MainSpecial special_offers;
		public ArrayList<Banner> banners;
		public ArrayList<Banner> activity_ads;
		public ArrayList<MainRecommend> recommends;
		public ArrayList<Banner> entry_icons;
		public ArrayList<Banner> giant_screen_ads;
		public Banner slider_down_ad;
		public int cart_quantity;
		public String city_code;
		public String city_name;

		/**
		 * The customer_ city pair is kept apart from city_code and city_name, and nothing here
		 * links the two pairs.
		 */
		public String customer_city_code;
		public String customer_city_name;
		public String customer_status;
		public boolean show_popup;
		public String seo_keyword;

	}

	public class MainSpecial {
		public Banner left;
		public Banner top;
		public ArrayList<Banner> bottoms;
	}

}
