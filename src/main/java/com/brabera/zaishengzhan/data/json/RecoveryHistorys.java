package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class RecoveryHistorys extends BaseResultJson{
	/**
	 * The list field keeps its m prefix, so the JSON key must be mHistorys for it to be filled.
	 */
	public ArrayList<History> mHistorys;

	/**
	 * Non-static inner class, so every History holds a reference to an enclosing RecoveryHistorys;
	 * weights here are float.
	 */
	public class History {
		/** 预付款收取nextfull*/
		public double delta;
		/** 预计完成时间 */
		public String date;
		/** 编号 */
		public String id;
		/** 状态 */
		public String status;
		/** 状态颜色<font color='#rrggbb'></font>具体定义 */
		public String statusColor;
		/** 状态文本 */
		public String statusText;
		/** 纸类 */
		public float paper;
		/** 衣服 */
		public float clothes;
		/** 瓶罐 */
		public float bottle;
		/** 包塑*/
		public float bag;
		/** 电器 */
		public float electronic;
		/** 环保红包 */
		public float envRedPack;
		/** 否评价 */
		public boolean isAssess;
	}
}
