/*
 * Envelope of msg, success and errorCode around a RecyclingInformation. That object gathers
 * recycling schedules, status texts, balance, city codes, banner and splash lists, and a review
 * TaskMap. Its only logic is the pair of checks isOlderUser and isCycle, both read from
 * customerType and hasRecycleTime. RecyclingJson entries are reused for the banners, splash
 * images, event and subs.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainRecyclingNew {
	public String msg;
	public boolean success;
	public int errorCode;
	public RecyclingInformation obj;

	public class RecyclingInformation {
		public ArrayList<Schedules> schedules;
		// 0: 未登录1：登录 2：登录成功有预约
		public int customerType;
		public String status;
		public String regKey;
		public String regValue;
		public String balance;
		public String nextRecycleText;
		public String statusText;
		public String statusButton;
		public String phoneno;
		public String[] orderNumbers;
		public String cityCode;
		public String cityName;
		public String customerCityCode;
		public String customerCityName;
		public ArrayList<RecyclingJson> banners;
		public ArrayList<RecyclingJson> splashImgUrl;
		// 是否显示修改按钮
		public boolean cancelPostpone = true;
		public RecyclingJson event;// 预约回收的页面必须处理
		public ArrayList<Banner> giant_screen_ads;
		public int[] newTypes;
		public int[] unOpenTypes;
		public boolean hasAddress;

		public boolean isAfk;
		public String textRecycleHomePageActivity;

		public boolean hasRecycleTime;

		public int envRedPackCount; // 是否有环保红包 大于0 显示环保红包图标
		public ArrayList<RecyclingJson> subs; // Subordinate话题

		public TaskMap reviewTaskMap; 
		public RecycleExplain recycleExplain;

		/**
		 * True only when isOlderUser is false and hasRecycleTime is true. For example,
		 * customerType 2 with hasRecycleTime true gives true, while customerType 0 gives false
		 * whatever hasRecycleTime holds.
		 */
		public boolean isCycle() {
			if (!isOlderUser()) {
				if (hasRecycleTime) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Depends on customerType alone: 0 returns true, and every other value, including 1 and 2,
		 * returns false.
		 */
		public boolean isOlderUser() {
			if (customerType == 0) {
				return true;
			}
			return false;
		}
	}

	public class RecyclingJson {
		// 跳转类型1：h5 2：原生内接口信息 3,：内部url_key 4：第三方应用
		public String type;
		// 图片地址
		public String imageUrl;
		// icon地址
		public String icon;
		// 地址或别的
		public String url;
		public String text;
		public String code;
		public String id;
		// item_type
		// 1：分类列表2：商品详情4：贷款服务页；6：开通智能回收3：url-key；10：h5
		public int item_type;

		public String categoryId;
		public String productSn;
		public String image;
		public String showArticle;// 活动结束界面信息
		public String imageMaskUrl;//蒙版地址
	}

	public class Schedules {
		// 1 已取消 2 已预约 3 回收中 4 已签收 5 退回 6已评价 7 再次预约
		public int serviceStatus;
		public String displayMsg;
		public String taskID;
		public String serviceStatusText;
		public String serviceStatusColor;
		// 回收货类 1: 纸张，17：大家电
		public int[] types;
		public String text;
	}
	
	public class TaskMap {
		public String taskId;
		public String recycleTotal;
		public float envRedPack;
		public String recycleMan;
		public String taskTypeName;
		public String bannerImage;
		public String bannerUrl;
	}
}
