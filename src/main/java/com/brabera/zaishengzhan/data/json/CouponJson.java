/*
 * Envelope whose obj splits coupons into a usable list and an unmet list with their counts, and
 * lists refused products.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 获取代金券的实体类
 */
public class CouponJson {
	public boolean success;
	public String msg;
	public int errorCode;
	public CouponData obj;

	public class CouponData {
		public int unusable_quantity;// 不可用的数量
		public int usable_quantity;//可用的数量
		public ArrayList<Coupon> unmet_coupons;//不可用的代金券
		public ArrayList<Coupon> coupons;//可使用的代金券
		public ArrayList<Product> refuse_products;//禁用的产品
	}


}
