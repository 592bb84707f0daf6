/*
 * One recommended product with price strings, sales and a sold-out flag; linkMore nests a
 * MainRecommend, so the two types can contain each other.
 */
package com.brabera.zaishengzhan.data.json;

public class MainRecommendProduct {
	public long id;
	public String title;
	public String price;
	public String tag;
	public String image;
	public String path;
	public MainRecommend linkMore;
	public String tagID;
	public int sales;
	public String code;
	public String market_price;
	public boolean sold_out;
	public String single_promotion_title;
}
