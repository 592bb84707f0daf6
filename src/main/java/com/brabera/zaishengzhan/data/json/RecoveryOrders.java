/*
 * Response envelope for a paged list of recycling orders; each page carries its entries and a
 * hasMore flag saying whether further pages exist.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class RecoveryOrders
{

	public RecycleObj	obj;

	public int			errorCode;

	public String		msg;

	public boolean		success;

	public class RecycleObj
	{
		public ArrayList<RecycleListData>	recycleList;

		public boolean						hasMore;

	}

	public class RecycleListData
	{
		public String	id;

		public String	type;

		public String	recycleDate;// 回收日期
		public String	typeText;// 回收状态类名
		public String	status;// 回收状态类型
		public String	statusText;// 回收状态说明

		public boolean	isAssess;

		/**
		 * Stored as an int, unlike isAssess above, which is a boolean.
		 */
		public int isComplaint;

		/**
		 * Quantities and weights are floats, so fractional amounts are kept.
		 */
		public float	recyclePaper;// 废纸回收数量
		public float	recycleTotal;// 总重量
		public float	envRedPack;			// 最新获得红包

		public float	recycleElectronic;// 电子产品回收数量
		public float	recycleBottle;// 塑料 金属
		public float	recycleCans;	//  饮料罐回收数量
		public float	recycleClothes;	//  服装回收数量
	}

}
