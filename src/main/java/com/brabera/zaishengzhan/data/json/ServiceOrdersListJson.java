/*
 * One page of service orders, with its page number and whether more pages exist.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 服务列表 数据
 *
 */
public class ServiceOrdersListJson extends BaseResultJson{
	public boolean hasMore;
	public int page;
	public ArrayList<ServiceOrderItemData> serviceOrders;
}
