/*
 * Envelope whose obj holds a coupon list with counts of usable, used and expired coupons.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class CouponsNews {
    public class CouponList{
        public int usable_quantity;//可用数量
        public int used_quantity;//已使用数量
        public int expire_quantity;//已过期数量
        public ArrayList<Coupon> coupons;//优惠券列表
    }
    public boolean success;
    public int errorCode;
    public String msg;
    public CouponList obj;
}
