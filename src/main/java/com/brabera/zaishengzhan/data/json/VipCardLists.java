/*
 * Plain reply holder whose obj splits VIP cards into valid and invalid lists, plus one card number
 * string.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 会员卡列表
 */
public class VipCardLists {
	public boolean success;
	public String msg;
	public int errorCode;
	public Cards obj;

	public static class Cards {
		public ArrayList<VIPCard> validCards;
		public ArrayList<VIPCard> inValidCards;
		public String vip68CardSn;
	}
}
