/*
 * Wraps a red packet list response. obj holds counts, paging flags, and the opened and unopened
 * packet lists.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class RedPacketListJson{
	public boolean success;
	public String msg;
	public int errorCode;

	public RedPacketList obj;

	public class RedPacketList {
		public int available_num;
		public int unopened_pack_num;
		public int will_expire_num;
		public boolean has_more;
		public boolean has_history;
		public ArrayList<RedPacket> packs;
		public ArrayList<RedPacket> unopened_packs;
	}
}
