package com.brabera.zaishengzhan.data.json;

public class ServerHistory extends BaseResultJson{

	/**
	 * Share id and link used when sharing this history.
	 */
	public String shareId;
	// 标题
	public String title;
	// 链接
	public String url;
	// 天数
	public String days;
	
	/* 废品 */
	// 纸
	public String recyclePaper;
	// 瓶
	public String recycleBottle;
	// 鞋小箱子
	public String recycleBox;
	// 衣服袋子
	public String recycleBag;
	// 易拉罐
	public String recycleCans;
	// 电器
	public String recycleElectronic;
	// 衣服
	public String recycleClothes;
	
	// 碳排放量
	public String carbonEmissions;
	// 碳排放量单位
	public String carbonEmissionsUnit;
}
