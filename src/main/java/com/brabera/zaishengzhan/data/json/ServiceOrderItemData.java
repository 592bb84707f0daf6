/*
 * One row of the service order list: id, money, time text, order number, status and a display tag
 * with colours and type, question text, cancel flag and task id.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 服务列表 item 数据
 *
 */
public class ServiceOrderItemData extends BaseResultJson{
	public String id;
	public String money;
	
	public String serviceTimeText;
	
	/** 服务单号 */
	public String serviceOrderNumber;
	public int serviceStatus;
	public SeviceStatus tag;
	public String questionDesp;
	public boolean cancelable;
	/** 有故事时使用这个 */
	public String taskId;
	
	public class SeviceStatus{		
		public String id;
		public String text;
		/** 1=源码转换，2=http转换，3=文字 */
		public int type;
		public String backgroundColor;
		public String textColor;
	}
}
