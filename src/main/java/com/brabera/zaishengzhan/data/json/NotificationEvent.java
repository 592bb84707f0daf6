package com.brabera.zaishengzhan.data.json;

/**
 * Push payload; item_type uses the codes below, where negatives select native features.
 */
public class NotificationEvent {
	public String title;
	public String id;
	public String url;
//  item_type
//  1：分类列表 2：商品详情 3：url_key， 4：h5页面 5：分享 6: 兑换 7：五折时间
//  -9:积分详情 -2:到货通知 -3:智能回收   -6:环保红包  -7:限时抢购 
//  -8:签到 -5:送时卷  -20:回收大爆发
	public int item_type;	
	//版本更新需要
	public int version_type;
	public String productSn;
	public String showArticle;// 活动结束界面信息
	public String categoryId;
}
