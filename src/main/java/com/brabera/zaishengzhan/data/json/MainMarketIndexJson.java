/*
 * Response envelope for the market home page body, nesting several banner lists, a list of
 * categories and a newbie guide; each category carries its own product list along with left and
 * right images and links.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainMarketIndexJson
{
	public MainMarket	obj;

	public int			errorCode;

	public String		msg;

	public boolean		success;

	public class MainMarket
	{
		public ArrayList<Banner>		banners;		// banner广告

		public ArrayList<Banner>		anchor_points;	// 今日锚点

		public ArrayList<Banner>		abverts;		// 锚点

		public ArrayList<MainCategory>	categorys;// 品类

		public Newbie					newbie;	// 新手引导

		public ArrayList<Banner>		hot_sellers;

		public ArrayList<Banner>		entry_icons;

	}

	public class MainCategory
	{
		public String	id;	// 品类id

		public String	name;	// 品类名称

		public String	right_image;
		public String	right_link;
		public String	left_link;
		public String	more_category_link;
		public String	more_category;
		public String	left_image;

		public ArrayList<MainIndexProduct> products;

	}

	public class MainIndexProduct
	{
		public String	image;				// 商品图片

		public String	sn;					// 商品编号

		public String	path;					// 跳转路径

		/**
		 * Prices are held as strings, so any formatting is kept exactly as sent.
		 */
		public String	price;				// 商品价格

		public String	name;				// 商品标题

		public String	promotion_title;	// 商品促销信息

		public String	market_price;// 市场价格

		public boolean	is_sold_out;	// 是否售罄

	}

}
