/*
 * One recommendation group: a title and image with colours, its product list, a link label, and
 * item_type with item_param for the more-products link.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainRecommend {
	public String title;
	public String image;
	public String title_color;
	public ArrayList<MainRecommendProduct> recommend_products;
	public int tagID;
	public String link_name;
	public String link_color;
	// 该值控制点击分类/banner 更多的商品时的跳转页面, 1: 分类 5: banner 17:
	// 三级分类(包含banner)
	public int item_type;
	// 该值控制点击分类/banner 更多的商品时传递的参数
	public String item_param;
}
