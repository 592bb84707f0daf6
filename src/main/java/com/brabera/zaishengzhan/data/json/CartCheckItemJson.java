/*
 * Bean for one cart item check, holding product id, count, status and price behind plain getters
 * and setters.
 */
package com.brabera.zaishengzhan.data.json;

public class CartCheckItemJson {

	private String product_id;// 商品id
	private int prd_count;// 商品数量
	private int status;
	/**
	 * Price is a double, so totals summed from it can carry binary rounding error.
	 */
	private double prd_price;// 商品价格
	
	public int getPrd_count() {
		return prd_count;
	}
	public double getPrd_price() {
		return prd_price;
	}
	public String getProduct_id() {
		return product_id;
	}
	public int getStatus() {
		return status;
	}
	public void setPrd_count(int prd_count) {
		this.prd_count = prd_count;
	}
	public void setPrd_price(double prd_price) {
		this.prd_price = prd_price;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public void setStatus(int status) {
		this.status = status;
	}


	
}
