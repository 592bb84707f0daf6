/*
 * Holds a phone model's details, four int levels and a Price of four strings; parseJson builds it
 * from raw json.
 */
package com.brabera.zaishengzhan.data.json;

import com.brabera.zaishengzhan.json.JsonParser;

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
	public Price mPrice;

	public static class Price {
		public String price1;
		public String price2;
		public String price3;
		public String price4;
	}

	/**
	 * Same pattern as PhoneCategorys.parseJson: fillBaseResult runs first, then obj is read as a
	 * Price. This method assigns only mPrice itself, and leaves it null when obj is null or
	 * parsing throws.
	 */
	public static PhonePrice parseJson(String json) {
		PhonePrice t = new PhonePrice();
		JsonParser.fillBaseResult(t, json);
		try {
			if (t.obj != null) {
				t.mPrice = JsonParser.getGson().fromJson(t.obj, Price.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
