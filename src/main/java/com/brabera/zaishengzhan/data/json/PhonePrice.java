package com.brabera.zaishengzhan.data.json;

/**
 * Price lookup for one phone model; lv1 to lv4 are price tiers as integers.
 */
public class PhonePrice extends BaseResultJson {
	public PhoneCategorys.PhoneCategory mobileVersion;
	public String name;
	public String id;
	public String createdatetime;
	public String updatedatetime;
	public String volume;
	public String version;

	public String mobileBrand;
	public int lv1;
	public int lv2;
	public int lv3;
	public int lv4;
}
