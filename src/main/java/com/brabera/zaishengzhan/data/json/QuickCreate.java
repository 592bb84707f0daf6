/*
 * Holds what the server returns after a quick order: order id, sums and payable amounts as text,
 * payment method, lottery flag, warning and next recycle time.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 快速下单返回的信息
 */
public class QuickCreate extends BaseResultJson{
	public String order_id;
	public String order_sum;
	public String order_warn;
	public String order_payable;
	public String formatted_order_payable;
	public String order_paid;
	public String pay_method;
	public String timestamp;
	/** 是否中奖 */
	public boolean is_luckydraw;
	/** 超过4S警告信息 */
	public String attach_message;
	/** 物业回收时间 */
	public String nextRecycle;
	
	public String formatted_delivery_text;
}
