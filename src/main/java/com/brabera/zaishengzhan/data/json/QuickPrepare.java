/*
 * Holds the data for preparing a quick order: product name, prices and paid amounts as numbers
 * with matching display texts, shipping methods, tags and account balance. The extra fields at the
 * end describe a random-price order built locally through the second constructor.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 快速下单后台信息
 */
public class QuickPrepare extends BaseResultJson{
	
	public String product_name;
	public float price;
	public int purchase_quantity;
	public int quantity;
	public String quantity_text;
	public float accountpaid;
	public float codpaid;
	public String suffix;
	public String codpaid_text;
	public String accountpaid_text;
	public String price_text;
	public float realpaid;
	public String realpaid_text;
	public String currency_sign;
	public ArrayList<Product.ProductTag> tags;//运费标签
	public ArrayList<OrderPrepare.ShippingMethods> shipping_methods;
	public float current_balance;//账户余额
	//是否需要回收时间
	public boolean hasRecycleTime;
	//是否需要此收件地址
	public boolean hasAddress ;
	// 本地生成的随机价订单(非服务端返回)
	public Product product;
	public String rand_price;
	public String rand_price_before;
	public int type;

	public QuickPrepare() {
	}

	/**
	 * Stores the product and both price strings as given, without copying or checks; every other
	 * field stays at its Java default (null, zero or false).
	 */
	public QuickPrepare(Product product, String randPrice, String randPriceBefore, int type) {
		this.product = product;
		rand_price = randPrice;
		rand_price_before = randPriceBefore;
		this.type = type;
	}
}
