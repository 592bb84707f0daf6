/*
 * Envelope whose obj carries three strings: original tips, credit tips and balance.
 */
package com.brabera.zaishengzhan.data.json;

public class OpenRedPacketJson {
	 public String msg;
	 public boolean success;
	 public int errorCode;
	 public OpenRedPacket obj;
	 public class OpenRedPacket {
		 public String original_tips;
		 public String credit_tips;
		 public String balance;
	 }
}
