/*
 * Envelope of msg, success and errorCode plus three boolean flags.
 */
package com.brabera.zaishengzhan.data.json;

public class PhoneShopping {
	public boolean isWorkingTime; 
	public boolean hasRecycleTime; 
	public boolean hasAddress;
	public String msg;
	public boolean success;
	public int errorCode;

}
