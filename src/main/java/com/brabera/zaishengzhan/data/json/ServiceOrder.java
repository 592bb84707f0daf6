/*
 * Describes one service order: identifiers, status, problem text, total price, time, address,
 * phones, brand, ordered items, cancel and pay flags, the assigned worker, a cost breakdown, and
 * coupon and red packet amounts. Cost details nest as RealResult holding ItemList rows. Hero
 * carries the worker's login name, name, photo URL, service count, score and positive rate.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 服务订单
 *
 */
public class ServiceOrder extends BaseResultJson{
	public String serviceOrderNumber;
	public String taskId;
	public int serviceStatus;
	public String questionDesp;
	// 订单金额
	public String totalPrice;
	public String serviceTimeText;
	public String orderNumber;
	public String address;
	public String phone;
	public String brand;
	public ArrayList<ServiceProduct> orderItems;
	public String phoneno;
	
	//1 是否可以取消
	public boolean cancelable;
	public Hero hero;	
	//储存问题信息集合
	public ArrayList<RealResult> questionList;	
	public Parameters parameters;
	
	public String titleColor;//标题颜色值
	public String shortTitle;//地址前缀
	public String backColor;//小标题背景颜色值
	
	/**
	 * A separate field from cancelable; each is filled from its own response key.
	 */
	public boolean can_cancel;//1 是否可以取消
    public boolean can_continue_pay;//1 是否可以继续支付
    public String accountPaid;//==虚拟卡余物业付款
    public String effective_price;//== 有效金额
	/**
	 * Cost breakdown: overall price, a list of item rows, plus preferential and component strings.
	 */
	public RealResult realResult;//2 费用明细
	
	//气象云新增
	public boolean is_done; // 是否可以评价,1为可以评价
	public boolean review;  // 是否已评价
	
	//优惠券·环保红包为0不显示(服务单)
	public String formatted_delivery_text;  //新增 金额详情文字
	public String env_red_pack_amount; 		//新增 环保红包
	public int coupon_quantity;
	public String coupon_amount;
	public String coupon_amount_format;
	public String discount;
	public String url;
	//添加 服务版本类型 ：12 =  等同于回收微信支付
	public int version_type;
	//添加的付款方式
	public boolean payment_is_wx;
	
	/**
	 * Each ItemList row pairs an item name with its price and a text line.
	 */
	public class RealResult{
		public String price;
		public ArrayList<ItemList> itemList;
		public String preferential;
		public String component;
	}
	
	public class ItemList{
		public String price;
		public String item;
		public String text;
	}
	
	public class Hero{
		public String loginname;
		public String name;
		public String url;
		public String totalTime;//已服务x次
		public int score;//x积分
		public String positive_rate;//好评率:
	}
}
