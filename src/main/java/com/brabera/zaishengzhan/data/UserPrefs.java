/*
 * Stores the current user's profile, address and recycling schedule as string and boolean entries
 * in AppPreferences under fixed keys starting with sp_current_. getInstance returns one shared
 * instance but replaces the static context and preferences handle on every call, so it must run
 * before any getter or setter touches prefs. Each setter writes straight through to storage and
 * each getter reads the same key back; userInfo alone lives only in memory. clear walks the
 * setters to blank the stored profile in one pass.
 */
package com.brabera.zaishengzhan.data;

import android.content.Context;

import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.json.AppPreferences;

/**
 * 对用户的状态进行存储
 */
public class UserPrefs {

	/**
	 * Shared by every caller; created lazily on the first getInstance call.
	 */
	private static UserPrefs instance;
	/**
	 * Overwritten on each getInstance call, so the latest context passed in is the one all
	 * instance methods use.
	 */
	private static Context context;
	/**
	 * Also replaced on each getInstance call; instance methods read it statically, so a null here
	 * makes every getter and setter fail.
	 */
	private static AppPreferences prefs;


	private UserInfo userInfo;

	/**
	 * context and prefs are refreshed before the null check, so even a call that returns the
	 * existing instance rebinds storage to c.
	 */
	public static UserPrefs getInstance(Context c) {
		context = c;
		prefs = AppPreferences.getInstance(context);
		if (instance == null) {
			instance = new UserPrefs();
		}
		return instance;
	}

	public String getPhone() {
		return prefs.getString("sp_current_user_phone");
	}

	public void setUserInfo(UserInfo u) {
		userInfo = u;
	}

	public void setName(String name) {
		prefs.putString("sp_current_user_name", name);
	}

	/**
	 * Name and code are written as two separate keys; getDistrict and getDistrictCode read them
	 * back independently.
	 */
	public void setDistrict(String name, String code) {
		prefs.putString("sp_current_user_district", name);
		prefs.putString("sp_current_user_districtCode", code);

	}

	public void setStop(boolean isStop) {
		prefs.putBoolean("sp_current_user_is_stop", isStop);
	}

	public boolean isStop() {
		// Returns false when the key has never been written.
		return prefs.getBoolean("sp_current_user_is_stop", false);
	}

	public String getAddress() {
		return prefs.getString("sp_current_user_address");
	}

	public void setPhone(String phone) {
		prefs.putString("sp_current_user_phone", phone);
	}

	public void setCommunity(String name, String code) {
		prefs.putString("sp_current_user_community", name);
		prefs.putString("sp_current_user_communityCode", code);

	}

	public void setAfk(boolean isAfk) {
		prefs.putBoolean("sp_current_user_is_afk", isAfk);
	}

	public String getRecyclePeriod() {
		return prefs.getString("sp_current_user_recycle_period");
	}

	public void setAddress(String address) {
		prefs.putString("sp_current_user_address", address);
	}

	public void setBuilding(String name, String code) {
		prefs.putString("sp_current_user_building", name);
		prefs.putString("sp_current_user_buildingCode", code);

	}

	public String getRecycleDay() {
		return prefs.getString("sp_current_user_recycle_day");
	}

	public void setRecyclePeriod(String period) {
		prefs.putString("sp_current_user_recycle_period", period);
	}

	public String getRecycleTime() {
		return prefs.getString("sp_current_user_recycle_time");
	}

	public void setRecycleDay(String day) {
		prefs.putString("sp_current_user_recycle_day", day);
	}

	public String getDistrict() {
		return prefs.getString("sp_current_user_district");
	}

	public void setRecycleTime(String time) {
		prefs.putString("sp_current_user_recycle_time", time);
	}

	public String getDistrictCode() {
		return prefs.getString("sp_current_user_districtCode");
	}

	/**
	 * Updates only the code key, leaving the community name written by setCommunity unchanged.
	 */
	public void setCommunityCode(String code) {
		prefs.putString("sp_current_user_communityCode", code);
	}

	public String getCommunity() {
		return prefs.getString("sp_current_user_community");
	}

	public void setUnit(String unit) {
		prefs.putString("sp_current_user_unit", unit);
	}

	public String getCommunityCode() {
		return prefs.getString("sp_current_user_communityCode");
	}

	public void setDoorNum(String doorNum) {
		prefs.putString("sp_current_user_doorNum", doorNum);
	}

	public String getBuilding() {
		return prefs.getString("sp_current_user_building");
	}

	public void setNextRecycleText(String s) {
		prefs.putString("sp_current_nextrecycletext ", s);
	}

	public String getBuildingCode() {
		return prefs.getString("sp_current_user_buildingCode");
	}

	public String getUnit() {
		return prefs.getString("sp_current_user_unit");
	}

	public String getDoorNum() {
		return prefs.getString("sp_current_user_doorNum");
	}

	/**
	 * Null until setUserInfo is called, and null again after clear, since this value is not
	 * persisted.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Resets the address hierarchy, phone, name, recycle schedule, afk flag, next-recycle text and
	 * the in-memory userInfo; setCommunity(null, null) and the other pair setters also blank the
	 * code keys. The stop flag is not touched, so isStop keeps its last value after clear.
	 */
	public void clear() {
		setAddress(null);
		setDistrict(null, null);
		setCommunity(null, null);
		setBuilding(null, null);
		setUnit(null);
		setDoorNum(null);
		setPhone(null);
		setName(null);
		setRecycleDay(null);
		setRecyclePeriod(null);
		setRecycleTime(null);
		// afk is stored as a boolean, so it is reset to false rather than null.
		setAfk(false);
		setUserInfo(null);
		setNextRecycleText(null);

	}

}
