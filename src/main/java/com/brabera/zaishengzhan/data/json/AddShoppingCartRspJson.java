/*
 * Result of adding an item to the cart: the cart's total quantity, the price and discount
 * breakdown as strings, and the added cart item.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 添加到购物车请求的返回数据
 */
public class AddShoppingCartRspJson extends BaseResultJson {
	public int quantity;// 购物车的总数量
	public String price_before_promotion;// 原价
	public String discount_promotion;// 优惠促销折扣
	public String discount_rank;// 会员等级折扣
	public String discount;// 总共折扣
	public String effective_price;// 应付价格
	public String price_before_rank;
	public ShoppingCarProduct cartItem;
}
