package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ItemMessage {
	public String msg;
	public boolean success;
	public int errorCode;
	public ItemMsg obj;

	public class ItemMsg {
		public ArrayList<GroupMsg> group;
		public boolean hasMore;// 是否有更多历史消息
	}

	public class GroupMsg {
		public String date;
		public ArrayList<MsgItem> msgs;
	}

	/**
	 * Inner, non-static class, so an instance needs an enclosing ItemMessage when built by hand.
	 */
	public class MsgItem {
		public String title;
		public String target;// 跳转连接，可能是地址也可能是url_key
		public String desc;// 副标题
		// 标题的图片地址，固定在左边，大小：path: nature3x,
		// 65*65;其它: nature3x, 100*100
		public String image;
		public boolean canPerformAction;
		public int type;// Type present the classification of
		// news.活动补贴(1)，商品优惠(2)，省钱提示(3),
		public int actionType;// Target attribute 1 is for activity target, 2
	}
}
