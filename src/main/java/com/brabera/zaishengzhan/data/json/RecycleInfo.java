/*
 * Describes the home page recycle banner for the user's address: building, community and district
 * names with codes, pause state and reason, recycle day and period texts, banner image and link,
 * and whether the recycle time can be changed. afk and customerType hold raw server values, and
 * the two helper methods read them.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 主页-最上方的回收Banner
 */
public class RecycleInfo extends BaseResultJson{
	/**楼栋名字*/
	public String buildingName;
	public String buildingCode;
	/**小区的名字*/
	public String communityName;
	public String communityCode;
	/**节点名称，区级名称*/
	public String districtName;
	public String districtCode;
	/**门牌号名称*/
	public String houseNumber;
	/**见面楼层*/
	public String unit;
	/**暂停回收*/
	public String afk;
	/**
	 * Only the exact string "1" counts as paused; null, "0" or any other value gives false.
	 */
	public boolean getAfk(){
		return "1".equals(afk);
	}
	/**暂停原因*/
	public String reason;
	/** 回收日 */
	public String recycleDay;
	/** 回收的时间段 */
	public String recyclePeriod;
	/** 回收时间段文字 */
	public String recycleTimeQuantum;
	/** 下次回收的时间 */
	public String nextRecycleDate;
	/**banner的图片地址*/
	public String bannerImage;
	/**banner的打开地址*/
	public String bannerUrl;
	/**是否能变更回收时间*/
	public ChangeMap changeMap;
	
	//是否有订单 ，仅订单为不能变更回收申请时候使用
	public boolean hasOrders;
	/** 1 表示 不能变更回收  ，0 可以变更*/
	public String isStop;
	/** (1,2) 1= 新注册 ，2=换装注册或者不详，0=老用户 */
	public int customerType;
	/** false =新用户 */
	public boolean isOlderUser(){
		// Only 0 counts as an old user; 1, 2 or any other number gives false.
		return customerType == 0;
	}
	
	//----------新服务状态------------
	public class ChangeMap{
		public ChangeMapMsgs msgs;
		public ChangeMapInfo info;
	}
	
	public class ChangeMapInfo{
		public boolean canClick;
		public String buttonText;
		public boolean hasRecycleTask;
		public String taskID;
		public String[] orderNumbers;
	}
	
	public class ChangeMapMsgs{
		public int serviceStatus;
		public String serviceStatusColor;
		public String serviceStatusText;
		public String displayMsg;
		public String text;
	}
}
