package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页-周期性回收
 */
public class RecoveryPeriod implements Serializable {
	//正在回收-----------------
	/** 变更字段 */
	public TagInfo tagInfo;
	/** 
	 * 状态 以下状态为服务端判定
	 * 5-已经下单，1-正在回收处理，2-回收完成,3-可以换装，4-可以点击；其他数字-静态
	 * normal 正常任务 ， visitus 完成可立即处理服务,   3_ 为手机号码-换装
	 */
	public String status;
	/**
	 * Plain boolean here, unlike RecycleInfo.afk, which is a string read through getAfk().
	 */
	public boolean isAfk;
	public RecycleInfo recycleInfo;
	
	/**最近回收的时间*/
	public String callRecyclemanDateStr;
	
	/*以下是服务类型活动*/
	public class TagInfo implements Serializable{
		/** 事迹信息 */
		public HeroInfo heroInfo;
		/** 总结 */
		public TotalMap totalMap;
		/** 评价 */
		public ArrayList<ServiceReviewItem> reviews;
		/** 评价总数 */
		public int reviewsTotal;
		
		/**
		 * Tag strings shown with the reviews; may be null when the server omits them.
		 */
		public ArrayList<String> tags;
	}
	
	/**
	 * rate is a string, so any numeric use needs parsing and a fallback for null or bad text.
	 */
	public class TotalMap implements Serializable{
		public int total;
		public String rate;
		/** 图片数 */
		public int imagesNum;
	}
	
	/**
	 * Inner class implementing Serializable; it serializes together with its enclosing
	 * RecoveryPeriod.
	 */
	public class HeroInfo implements Serializable{
		/** 事迹id */
		public String userId;
		/** 姓名 */
		public String name;
		/** 头像 */
		public String photo;
		/** 服务时长 */
		public int serviceNum;
	}
	
	/**
	 * This nested RecycleInfo shadows the top-level RecycleInfo class inside this file; use the
	 * qualified name to reach the other one.
	 */
	public class RecycleInfo implements Serializable {
		/** 任务Id */
		public String taskId;
		
		/**
		 * taskId and taskID differ only in case, so they map to separate JSON keys; check which
		 * one the server fills before reading.
		 */
		public String taskID;
		/** 状态  
		 * 2-正在处理，1-等待处理，3-换装处理, 5-点击,不报备偏离指定时间10分钟 
		 */
		public int serviceStatus;
		/** 状态颜色,格式"<font color="#rrggbb"></font>"*/
		public String serviceStatusColor;
		/*状态文字*/
		public String serviceStatusText;
		/** 送货视图文字 */
		public String text;
		/** 是否可以偷懒 */
		public boolean cancelPostpone;
		/**
		 * Quantities here are int, unlike the float weights in RecoveryHistorys.History.
		 */
		public FinishInfo finishInfo;
		/** 订单号 */
		public String orderSN;
		public String displayMsg;
		/**
		 * Field has the same name as its type; the capitalised name is also the JSON key it binds
		 * to.
		 */
		public ShopFinishInfo ShopFinishInfo;

	}
	
	/**
	 * Holds the finished-recycle counts; delta is a double amount and date a plain string.
	 */
	public class FinishInfo implements Serializable {
		/** 纸类 */
		public int paper;
		/** 衣服 */
		public int clothes;
		/** 瓶罐 */
		public int bottle;
		/** 包塑*/
		public int bag;
		/** 电器 */
		public int electronic;
		/** 预付款 */
		public double delta;
		/** 时间 (预付款收取nextfull) */
		public String date;
	}
	
	public class ShopFinishInfo implements Serializable{
		
		/**
		 * Amount is a double, so it is best formatted before display.
		 */
		public double amount;
		
		public String sn;
		
		public String estimated_delivery_date;
		
		/**
		 * Thumbnail URLs; may be null or empty when the shop order has no images.
		 */
		public ArrayList<String> thumbnail;
	}
}
