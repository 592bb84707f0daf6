/*
 * Turns a result whose obj is a list into PhoneCategory entries, kept in list.
 */
package com.brabera.zaishengzhan.data.json;

import com.brabera.zaishengzhan.json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneCategorys extends BaseResultJson {
	public ArrayList<PhoneCategory> list;

	/**
	 * Lets JsonParser.fillBaseResult fill the shared fields first, then reads obj. It always
	 * returns a new instance, never null. list stays null when obj is null or when parsing throws,
	 * because the exception is only printed, so callers must check list.
	 */
	public static PhoneCategorys parseJson(String json) {
		PhoneCategorys t = new PhoneCategorys();
		JsonParser.fillBaseResult(t, json);
		try {
			if (t.obj != null) {
				// The anonymous TypeToken subclass keeps the generic ArrayList<PhoneCategory> type
				// that erasure would otherwise drop.
				t.list = (ArrayList<PhoneCategory>) JsonParser.parseList(t.obj, new TypeToken<ArrayList<PhoneCategory>>() {
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Serializable and static, so it travels alone as an Intent extra.
	 */
	public static class PhoneCategory implements Serializable {
		private static final long serialVersionUID = 1L;
		public String code;
		public String version;
		public String name;
		public String url;
		public String volume;
	}
}
