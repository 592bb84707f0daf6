/*
 * Envelope whose obj holds ad Banners, recommended ShoppingCarProduct items and a recommendation
 * text.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MeRecommendJson {
	public String msg;
	public boolean success;
	public int errorCode;
	public MeRecommend obj;

	public class MeRecommend {
		public ArrayList<Banner> ads;
		public ArrayList<ShoppingCarProduct> recommend_products;
		public String recommend_text;

	}
}
