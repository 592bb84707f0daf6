/*
 * Describes one entry of the service cart, which is either a product or a promotion: ids, title,
 * price and image, selection and edit flags, stock and quota, subtotals, labels, promotion texts
 * and options. cart_items, increase_items and gift_items nest further ShoppingCarProduct entries,
 * so a promotion can hold its member products.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 服务购物车的商品、活动
 *
 */
public class ShoppingCarProduct {
    public int item_id;
	public String code;
	public int id;
	public String title;
    public String price;
    public String image;
    public int item_type;
    //，颜色-- 用于服务购物车标题颜色
    public String color;
    public String path;
    public boolean sold_out;

    //服务购物车选择 ，服务购物车编辑状态
    public boolean selected;
    public boolean isSelectEdit;
    public boolean is_low_stock;//是否库存不足
	public int quantity;
	public String subtotal;
	public String effective_price;
	public String effective_subtotal;
	public String formatted_quota_amount;
	public int quota_amount;// 限额数量
	public String life_id;
	// 标签信息
	public String label;
	
	public String product_label;
	// 活动参数
	public int type;
	public String promotion_lable;
	
	//活动
	public ArrayList<Product.ProductTag> tags;
	
	//单品活动
	public String type_text;//(显示的活动名称)
	public String url; //图片地址
	public String plain_text;//文字
	public String left_info;
	public String right_info;
	
	//选择活动
	public ArrayList<ItemPromotions> item_promotions;
	
	public ArrayList<ShoppingCarProduct> cart_items;
	
	//秒杀活动
	public ArrayList<ShoppingCarProduct> increase_items;
	//满赠活动
	public ArrayList<ShoppingCarProduct> gift_items;
	
	/**
	 * One promotion the item can join, with its selected state, type and description.
	 */
	public class ItemPromotions{
		public int id;
		public boolean selected;
		public int type;
        public String description;
	}
}
