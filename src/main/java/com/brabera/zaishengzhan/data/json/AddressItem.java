/*
 * One address node from the server, naming its area, district and community by display name and
 * code, with unit, zip code and a stop flag.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 地址项
 */
public class AddressItem extends BaseResultJson {

	public String id;

	public String code;

	public String name;
	public String areaName;
	public String areaCode;
	public String districtName;
	public String districtCode;
	public boolean isStop;

	public String communityName;
	public String x_communityName;
	public String communityCode;
	public String unit;
	public String zipCode;

}
