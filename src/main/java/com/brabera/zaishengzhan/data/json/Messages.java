package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * Message list; every field of Message is a string, including the numeric codes.
 */
public class Messages extends BaseResultJson {
	public ArrayList<Message> mMessages;

	public class Message {
		// 跳转url
		public String code;
		// content:跳转页面
		// 1：url,2：原生商品(详情页面)3：url_key， 4：h5页面 5：分享 6: 兑换 7,url_key
		// 具体跳转数值
		public String content;
		public String item_type;
		public String path;
		public String sendTime;
		public String title;
		// 消息类型 2：回收 1：商城
		public String type;
		public String typeName;
	}
}
