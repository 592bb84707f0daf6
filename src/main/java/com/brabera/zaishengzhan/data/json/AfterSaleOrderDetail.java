package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * Response wrapper for one after-sale order; obj holds the order body and the other fields carry
 * the request status.
 */
public class AfterSaleOrderDetail
{

	public AfterSalePrepareObj	obj;

	public int					errorCode;

	public String				msg;

	public boolean				success;

	public class AfterSalePrepareObj
	{
		public String				sn;														// 售后单编号

		public String				order_sn;													// 订单编号

		/**
		 * Each ImageData carries a thumbnail and a full image address.
		 */
		public ArrayList<ImageData>	images;													// 图片路径

		public String				product_sn;											// 商品编号

		public String				product_image;											// 商品窄图

		public String				create_date;											// 申请日期

		/**
		 * Money values here are kept as strings, so convert them before doing any arithmetic.
		 */
		public String				price;													// 单价

		public int					quantity;												// 数量

		public String				comment;												// 反馈备注信息

		public String				product_name;											// 商品标题

		public int id;

		/**
		 * Codes 1 to 4 are exchange request, exchange arrival confirmation, return with refund,
		 * and refund only.
		 */
		public int					type;													// 售后类型(1
		// 换货申请2
		// 换货到货确认3
		// 退货退款申请4
		// 仅退款)

		public int					status;													// 售后单当前的状态(1
		// 等待卖家确认2
		// 寄回商品中3
		// 等待换货中4
		// 换货完成5
		// 等待退款中6
		// 申请结束7
		// 换货等待确认)

		public String				receive_date;											// 确认到货时间

		/**
		 * Each payment channel has an amount field and a matching *_desc field.
		 */
		public String				cash_amount;											// 现金支付金额

		public String				wxap_amount;											// 微信账户余额支付金额

		public String				alipay_amount;											// 支付宝支付金额

		public String				account_amount;											// 账户支付金额

		public String				cash_desc;												// 现金支付描述

		public String				wxap_desc;												// 微信账户余额支付描述

		public String				alipay_desc;											// 支付宝支付描述

		public String				account_desc;											// 账户支付描述

		/**
		 * Exchange log entries, each with its own content and date.
		 */
		public ArrayList<AfterLog>	logs;													// 换货日志

	}

	public class AfterLog
	{
		public String	content;											// 换货日志内容

		public String	create_date;											// 申请日期

	}

}
