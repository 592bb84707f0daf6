package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so it can be passed between screens; keep serialVersionUID fixed or stored copies
 * will fail to read.
 */
public class Order extends BaseResultJson implements Serializable {
	private static final long serialVersionUID = 8456661216507696300L;

	public String orderNumber;
	public String totalPrice;
	public ArrayList<Product> orderItems;
	public ReviewList.RecycleManInfo recycle_man_info;

	/**
	 * 1 待处理， 2 待支付 ,3 待发货 4 待送货， 5待确认 6 等待退款中 ,7 待评价 ,8 订单关闭（流程走完了，可重新下单）,9
	 * 取消并退款完成，10 待退换货确认,11 退款已办理,12 超时取消,13 成功支付,20 派单,21 已接单,23
	 * 配送失败,24 已更换,25 已支付
	 * */
	public int status;// 订单状态：
	public String pay_method;// 付款方式
	public String order_sum;// 订单金额（不包括运费）
	public String accountPaid;
	public String freight;// 运费（taxPrice是邮费）
	public String orderTime;// 下单时间
	public String address; // 配送收货地址
	public String payment_name; // 支付方式
	public String attach_message; // 用户订单留言
	public String order_paid;// 优惠
	/**
	 * Amounts are preformatted strings; parse them before doing arithmetic.
	 */
	public String order_payable; // 待支付
	public boolean can_cancel; // 是否可取消
	public boolean can_continue_pay; // 是否可继续支付
	public boolean is_direct_create; //
	/**
	 * Payment signing fields used when starting payment.
	 */
	public Parameters parameters; // 微信签名参数对象
	public String customerName;
	public String phoneno;
	public String coupon_quantity;
	public boolean payment_is_wx;

	public int nextRecycle;
	public int goods_type;// 产品列表
	public String direct_warn_msg;// 直接创建订单警告用户

	public String formatted_payable_amount;
	public String formatted_subtotal_quantity;

	public String formatted_delivery_name;
	public String formatted_delivery_date;
	public String formatted_scale;
	public String formatted_delivery_text;

	public boolean is_luckydraw;// 抽奖
	public String text;
	public boolean is_done;

	public String order_id;// response

	/**
	 * 订单被评价，点进去有权限补差 可以清除掉
	 * */
	public boolean isReview;

	/**
	 * 模拟问卷调查权限判断
	 * */
	public boolean review;

	/**
	 * 支付完成，跳转－>我的->问卷调查
	 */
	public String cascade_recycle_task;

	/**
	 * 用于判断是否特殊产品，0否，1是，
	 */
	public String color;

	/**
	 * 年号
	 */
	public long receiveTime;

	public String coupon_amount_format;

	public float promotion_amount;
	public String promotion_amount_format;

	public String discount;// 会员等级优惠
	public String price_before_rank;// 会员等级优惠　前价格 
	public String effective_price;// "约2nn元/部"
	public String discount_promotion;// 当前促销优惠
	public String discount_rank;// 当前会员等级
	public String coupon_amount;// 使用优惠卷优惠
	public String env_red_pack_amount;// 使用环保红包的金额
	public String env_red_pack_expired;
	public int invoice_type; // 发票类型
	public String invoice_title; // 发票抬头
	public String invoice_image; // 空,则不需要显示图片
	public String invoice_co_title; // 有title则显示,则不需要显示cotitle
	public String invoice_detail; // 发票明细
	
	public String invoice_url; // 有xx,则显示该view且可点击
}
