/*
 * Envelope of msg, success and errorCode around a MarketProduct list.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class MarketProuctRecomend  {
	public String msg;
	public boolean success;
	public int errorCode;
	public ArrayList<MarketProduct> obj;
}
