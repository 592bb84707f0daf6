/*
 * Response carrying a list of Coupon objects in mCoupons.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class Coupons extends BaseResultJson {

	public ArrayList<Coupon> mCoupons;
}
