package com.brabera.zaishengzhan.data.json;

/**
 * 短信验证码; phoneno is Base64, code/masterCode are compared by AppNavigator.checkVerificationCode*.
 */
public class VerificationCode {
	public boolean success;
	public String msg;
	public int errorCode;
	/**
	 * Starts null, so obj must be checked before it is read.
	 */
	public Code obj;

	public static class Code {
		public String phoneno;
		public String code;
		public String masterCode;
	}
}
