/*
 * Plain holder for one VIP card's id, name, image links, end date and amounts.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 会员卡
 */
public class VIPCard {
	public int vipCardItemId;
	public String vipCardName;
	public String vipImageUrl;
	public String vipIconUrl;
	public String endDate;
	public int availableAmount;
	public int amount;
}
