/*
 * BaseResultJson subclass that gathers what an order form needs before submission: service items,
 * shipping methods, reservation days, and many discount, coupon, red pack and balance amounts. The
 * nested types form a tree: each ShippingMethods holds freeTimely and future_dates lists of
 * FreeTimely, and each ReservationTime holds its TimeQuantums. Several amounts arrive twice, once
 * as display text and once as a number.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class OrderPrepare extends BaseResultJson {

	public ArrayList<ServiceItem> items;
	public ArrayList<ShippingMethods> shipping_methods;
	public ArrayList<ReservationTime> reservation_times;

	public float coupon_max_amount;// 优惠卷最大可用金额
	public int life_id;
	public String life_type;
	public String price_before_promotion;
	/**
	 * Numeric twin of price_before_rank below; the class keeps both and never converts one into
	 * the other.
	 */
	public float price_before_rank_value;
	public String price_before_rank;// 计算出的活动优惠后 会员价和
	public String discount_promotion;// 当前活动 促销有优惠
	public String discount_rank;// 当前会员等级
	public String discount;
	public float env_red_pack_amount; // 环保红包的最大可用金额
	public float env_red_pack_use_amount;
	public float discount_value;// 已经使用优惠卷显示
	public float balance_favorable;// 可用余额总和
	public float max_balance_favorable_value;// 可用余额总和
	public String balance_favorable_title;// 使用2×元余额抵扣 0.3元
	public String vip_discount;// 已成为会员享受×.×折优惠
	public String category_name;
	public int availabe_coupon_count;
	public String coupon_code;
	public String env_red_pack_code;

	public String formatted_delivery_text;
	public String formatted_scale;
	public String currency_sign;

	public int unopen_num;// 未开启回收计划的品类数量
	public String balance;
	public String last_paymethod;
	public boolean only_online_pay;
	public String balance_text;
	public int quantity;
	public UserInfo userInfo;
	// 是否可以用到第三方地址
	public boolean third_party_address = true;
	public String effective_price;
	/**
	 * Integer form kept beside the effective_price string.
	 */
	public int effective_price_value;
	public String attach_message;// 优惠卷不能使用 原因
	/**
	 * 当前会员等级
	 * */
	public String rank;
	public boolean recycle_task;

	public int nextRecycle;
	public boolean has_env_red_pack;
	public boolean hasCoupon;
	/**
	 * Lists Promotion, the nested type below, not the top-level Promotions class.
	 */
	public ArrayList<Promotion> promotions;
	public String freight_description; // 免运费文案
	public String scale;

	public class Promotion {
		public long pro_id; // 活动id
		public String introduction;// 活动描述
		public String name; // 活动名称
		public int type; // 活动类型
		public String color; // 16进制颜色码
		public String type_text;
		public String title;
		public float increase_price;
		public float discount;
		public String begin_date;
		public String end_date;
		public String path;
	}

	/**
	 * Both lists in ShippingMethods use this type. is_default and isDefault are two separate
	 * fields that nothing here keeps equal.
	 */
	public class FreeTimely {
		public int preSale_id;// 目前只有同城闪送用到
		public String date;
		public String time;
		public boolean is_default; // 是否选择
		public int days;
		// 例："18:00 – 21:00 前送到"
		public String warn_msg;
		public boolean isDefault;
		public boolean isEnable;// 是否提示不能选择
	}

	public class ShippingMethods {

		public String shipping_method_prefix;// 00
		public String shipping_method_suffix;// 元
		public String shipping_method_name;// 普通快递
		public int shipping_method_price;// 0
		public String shipping_method_code;// standard=普通快递；express=急件专递；timely=闪送；
		public String shipping_method_time;// 2-3个工作日送达
		public boolean shipping_method_selected;
		public boolean shipping_method_can_use; // 如果不能选择则无法点击
		public String shipping_method_message;// 如果运送方式不可选则出现。 提示预计送达日期

		/**
		 * Neither list is initialised here, so both stay null until filled.
		 */
		public ArrayList<FreeTimely> freeTimely;
		public ArrayList<FreeTimely> future_dates;

	}

	public class TimeQuantums {
		public int time_quantum_id;// 10, 整个list 基本唯一
		public String time_quantum;// 18:00-21:00 前送到
		public boolean usable; // 不可用则无法预约
	}

	/**
	 * One day entry whose time_quantums list gives that day's slots, each with its own usable
	 * flag.
	 */
	public class ReservationTime {

		public String time;// '7月18日 周日'
		public boolean isDiscount;// false 是否显示打折标识
		public ArrayList<TimeQuantums> time_quantums;

	}

	/**
	 * One line of the order; quantity is an int while price stays a string.
	 */
	public class ServiceItem {
		public int id;
		public String name;
		public String price;
		public String image;
		public String code;
		public int quantity;
		public boolean isIncrease;
		public String path;

	}
}
