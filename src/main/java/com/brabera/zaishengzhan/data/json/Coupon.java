/*
 * Serializable coupon with display text, code, amount, type, usable range, status and expiry
 * fields, plus a selected flag for choice in the UI.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;

/**
 * 代金券
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public String title;
	public String name;
	public String sign;
	public String text;
	public String channel;// 渠道
	public String coupon_code;
	public float coupon_amount;
	public int coupon_type;

	public int type; // 代金券类型

	// 可用范围
	public String useable_range;
	public String quota;
	public String status;
	public String type_text;
	public String end_date;
	public String end_time;
	public String color;
	public int channel_type;
	public String item_type;
	public String item_param;
	public String parameter1;
	public String parameter2;
	public String count_down_time;

	/**
	 * endTime and couponCode sit beside end_time and coupon_code, as pricechange sits beside
	 * price_change; each is a separate field and is filled on its own.
	 */
	public String endTime;
	public String couponCode;
	public String pricechange;
	public String price_change;
	public String description;// 代金券描述
	public boolean selected;// 是否被选择

}
