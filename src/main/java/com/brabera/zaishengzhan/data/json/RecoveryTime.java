/*
 * Parses a recycle-time response in two steps. It first fills the base result fields, then reads
 * the obj payload into a TreeMap, so the day keys iterate in ascending string order.
 */
package com.brabera.zaishengzhan.data.json;

import com.brabera.zaishengzhan.json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

/**
 * 回收时间
 */
public class RecoveryTime extends BaseResultJson{
	/** 按星期集合,里面的string[]是里面按序可以预约的时间 */
	public TreeMap<String,String[]> recoveryTimes;
	/** 时间 */
	public String date;
	/** 时间段 */
	public String[] times;

	public static RecoveryTime parseJson(String json) {
		RecoveryTime t = new RecoveryTime();
		JsonParser.fillBaseResult(t, json);
		try {
			// A null obj or a parse error leaves recoveryTimes null, and the result is still
			// returned.
			if (t.obj != null) {
				t.recoveryTimes = JsonParser.getGson().fromJson(t.obj, new TypeToken<TreeMap<String, String[]>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
