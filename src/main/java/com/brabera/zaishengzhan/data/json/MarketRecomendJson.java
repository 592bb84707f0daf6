/*
 * Envelope with a GoldCoin beside msg, success and errorCode. Its obj is a Market of banners, week
 * data, offers, categories, keyed recommendations and a SliderDown entry.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;
import java.util.TreeMap;

public class MarketRecomendJson {
	public String msg;
	public boolean success;
	public int errorCode;
	public GoldCoin goldCoin;
	public Market obj;

	public class Market {
		public ArrayList<Banner> banners;
		public WeekJson this_week;
		public WeekJson next_week;
		public ArrayList<SpecialOffers> special_offers;
		public ArrayList<CategoryJson> categories;
		/**
		 * A TreeMap keeps its keys in ascending String order, not insertion order, so "10" comes
		 * before "2". A Market built with new starts with an empty map.
		 */
		public TreeMap<String, ArrayList<Products>> recommended = new TreeMap<String, ArrayList<Products>>();
		public String customer_city_code;
		public String customer_city_name;
		public SliderDown sliderDown;
		public boolean show_popup;
		public boolean can_rob_gold_coins;
	}

	public class SliderDown {
		public String title;
		public int item_type;
		public String image;
		public String url_key;
		public String code;
	}

}
