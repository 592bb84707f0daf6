/*
 * One recommended service product: life id, colours, item type and parameter, promotion title,
 * prices as strings, sales, link, tag, path and sold-out flag.
 */
package com.brabera.zaishengzhan.data.json;

public class ServiceRecommendProducts{

	public int life_id;
	public String title_color;
	public int item_type;
	public String item_param;
	public String single_promotion_title;

	public int id;
	public String code;
	public String title;
	public String image;
	public String price;
	public String market_price;
	// 销量
	public int sales;
	public String link_name;
	public String link_color;
	public String tag;
	public String path;
	public int version_type;
	//售磬
	public boolean sold_out;
}
