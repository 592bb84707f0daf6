/*
 * Standalone envelope whose obj carries a mobile number, a point count and a quantity.
 */
package com.brabera.zaishengzhan.data.json;

public class CommonNewJson {

    public CommonObj obj;
    public boolean success;
    public String msg;
    public int errorCode;

    public class CommonObj {

        public String mobile;
        public int point;
        public int quantity;
    }
}
