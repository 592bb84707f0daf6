/*
 * Holds the user's profile in plain fields on top of BaseResultJson: text details, counts, float
 * totals for each recycled kind, flags, banner lists, the VIP card and the red packet note. Its
 * two methods derive state only from customerType and hasRecycleTime, where a customerType of 0
 * marks an older user.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 用户信息 (personMain / account); obj fields are decoded into this class by JsonParser.parseUserInfo.
 */
public class UserInfo extends BaseResultJson {
	public String name;
	public String phone;
	public String phoneno;
	public String address;
	public String photo;
	public String gender;
	public String ageRange;
	public String status;
	public String statusText;
	public String communityCode;
	public String nextRecycleDate;
	public String userDataURL;
	public String formattedBalance;
	public String value;
	public String lastValue;
	public String freeze;
	public String carbonEmissions;
	public String recycleTimes;
	public int level;
	public int ordersCount;
	public int serviceOrdersCount;
	public int coupons;
	public int point;
	public int envRedPackCount;
	// 0: 老用户
	public int customerType;
	public float balance;
	public float totalBag;
	public float totalBottle;
	public float totalPaper;
	public float totalClothes;
	public float totalElectronic;
	public boolean hasAddress;
	public boolean hasRecycleTime;
	public boolean iscash;
	public ArrayList<Banner> banners;
	public ArrayList<Banner> giant_screen_ads;
	public VIPCard vipCard;
	public EnvRedPackNote envRedPackNote;

	public static class EnvRedPackNote {
		public String envRedPackContent;
		public String envRedPackUrl;
	}

	public boolean isCycle() {
		// For example, customerType 1 with hasRecycleTime true gives true, while customerType 0
		// gives false whatever hasRecycleTime holds.
		return !isOlderUser() && hasRecycleTime;
	}

	public boolean isOlderUser() {
		return customerType == 0;
	}
}
