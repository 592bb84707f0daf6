/*
 * Holds a success flag, message, error code and a string array obj.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 退货理由
 *
 */
public class Reason {
	public boolean success;
    public String msg;
    public int errorCode;
    public String[] obj;
}
