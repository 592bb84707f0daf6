/*
 * BaseResultJson subclass holding a list of Order entries in mOrders.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class OrdersListJson extends BaseResultJson {
	public ArrayList<Order> mOrders;
}
