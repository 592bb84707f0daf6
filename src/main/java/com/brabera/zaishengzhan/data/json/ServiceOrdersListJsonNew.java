/*
 * Wraps a service order list response; obj holds the orders under items.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 服务列表
 *
 */
public class ServiceOrdersListJsonNew {
	public boolean success;
	public String msg;
	public int errorCode;
	public ServiceOrderSuper obj;
	
	public class ServiceOrderSuper{
		public ArrayList<ServiceOrder> items;
	}
}
