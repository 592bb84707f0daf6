/*
 * Envelope whose obj gives a total gold amount, two text lines, a background image and an end
 * flag.
 */
package com.brabera.zaishengzhan.data.json;

public class GoldCoin {
    public class Gold{
        public String total_amount;
        public String line1;
        public String line2;
        public String bg_image;
        public boolean is_end;
    }
    public boolean success;
    public int errorCode;
    public String msg;
    public Gold obj;
}
