/*
 * Catch-all result extending BaseResultJson that mixes status text, contact data, a URL, address
 * and call date text, and OAuth-style token fields.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 一些请求的统一返回数据
 */
public class CommonJson extends BaseResultJson {

	public String message;
	public String status;

	public String name;
	public String mobile;

	public boolean telShopping;

	public String url;

	public String addressMsg;
	public String callRecyclemanDateStr;
	public String access_token;
	public String openid;
	public String scope;
	public String refresh_token;
	public int expires_in;

}
