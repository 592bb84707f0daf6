/*
 * Envelope whose obj is a list of MessageItem, each carrying a title, date, type, unread count and
 * a LatestMsg of title and image.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MainMessages {
	public String msg;
	public boolean success;
	public int errorCode;
	public ArrayList<MessageItem> obj;

	public class MessageItem {
		public String title;
		public String date;
		// 0: 新手机秒杀提醒1: 智能回收提醒2: 系统消息
		public int type;
		public int unread;
		public LatestMsg latestMsg;

	}

	public class LatestMsg {
		public String title;
		public String image;
	}

}
