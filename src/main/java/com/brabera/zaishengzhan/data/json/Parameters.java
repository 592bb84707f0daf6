/*
 * Serializable bundle of string values for starting a payment: order number, signature, prepay id,
 * nonce, timestamp, package and partner id.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;

public class Parameters implements Serializable {
	private static final long serialVersionUID = 1L;
	public String order; // 此次调起支付的订单号
	public String sign; // 签名
	public String prepayid; // 交易号(微信)
	public String noncestr; // 本次请求的字符串(微信)
	public String timestamp; // 当前时间的时间戳(微信)
	public String packageSign; // Signature(支付宝)
	public String partnerid;
	public String packageValue;
}
