/*
 * Plain reply holder for VIP card details. A status wrapper surrounds obj, which carries one page
 * of detail rows, the card itself, the rule link and whether more pages follow.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 会员卡明细
 */
public class VIPCardInfos {
	public boolean success;
	public String msg;
	public int errorCode;
	public Infos obj;

	public static class Infos {
		public ArrayList<VipCardInfo> vipCardDetails;
		public VIPCard vipCard;
		public String vipcardRuleUrl;
		public boolean hasMorePage;
	}

	public static class VipCardInfo {
		public String typeName;
		public String createDate;
		public String orderSn;
		public String credit_debit_amount;
		public String amountColor;
	}
}
