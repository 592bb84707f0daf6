/*
 * Response that wraps a list of AddressItem entries in mDistrict.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 地址列表
 */
public class AddressItemJson extends BaseResultJson {
	public ArrayList<AddressItem> mDistrict;

}
