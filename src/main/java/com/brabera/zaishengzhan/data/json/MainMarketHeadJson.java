/*
 * Response envelope for the market page header, carrying the cart count, the city codes set by the
 * server and by the customer, a popup flag, a search keyword and two banner lists.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainMarketHeadJson
{

	public MarketHead	obj;

	public int			errorCode;

	public String		msg;

	public boolean		success;

	public class MarketHead
	{
		public int cart_quantity;	// 购物车商品数量

		public String				city_code;		// 城市编码

		public String				customer_city_code;	// 用户选择的城市编码

		public String 				customer_city_name; // 用户选择的市名字
		public String customer_status;
		public boolean show_popup;

		public String				seo_keyword;		// 搜索关键词

		public ArrayList<Banner>	top_labels;			// 栏顶标签导航图

		public ArrayList<Banner>	giant_screen_ads;	// 巨幕广告

		public String city_name;
	}

}
