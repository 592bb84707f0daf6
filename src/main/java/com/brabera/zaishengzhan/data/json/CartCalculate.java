/*
 * Cart calculation response whose obj nests a disable flag and a list of infos, each with title,
 * effective price, discount flag and a list of promotion items.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class CartCalculate {
    public class CalculateItem{
        public String promotion_title;
        public String coupon_warn;
        public boolean strickout;
    }
    public class CalculateInfo{
        public String title;
        public String effective_price;
        public boolean isDiscount;
        public ArrayList<CalculateItem> items;
    }
    public class Calculate{
        public boolean isDisable;
        public ArrayList<CalculateInfo> infos;
    }
    public boolean success;
    public int errorCode;
    public String msg;
    public Calculate obj;

}
