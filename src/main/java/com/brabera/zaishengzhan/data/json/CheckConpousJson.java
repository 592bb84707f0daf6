/*
 * Coupon check result: coupon count, total coupon amount, environmental red pack balance, amount
 * used and code, whether the maximum is reached, and the coupon list. Amounts are floats.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class CheckConpousJson extends BaseResultJson {

    public int coupon_quantity;

    /**
     * 此次使用的所有代金券总共多少钱
     */
    public float coupon_total_amount;

    /**
     * 环保红包现在有多少钱
     */
    public float env_red_pack_amount;

    /**
     * 此次使用环保红包多少钱
     */
    public float env_red_pack_use_amount;

    /**
     * 使用的环保红包码
     */
    public String env_red_pack_code;

    /**
     * 是否已经是最大可用代金券
     */
    public boolean is_max_allowed;

    public ArrayList<Coupon> coupons;
}
