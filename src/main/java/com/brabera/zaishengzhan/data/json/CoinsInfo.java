/*
 * Envelope whose obj gives customer and total coin amounts as strings and a coin-grab flag.
 */
package com.brabera.zaishengzhan.data.json;

public class CoinsInfo {
    public class Coins{

        public String customer_amount;
        public String total_amount;
        public boolean is_rob_gold_coins;
    }
    public boolean success;
    public int errorCode;
    public String msg;
    public Coins obj;
}
