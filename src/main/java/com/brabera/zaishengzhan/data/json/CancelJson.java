/*
 * Response carrying a list of cancel entries, each a code with its reason.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class CancelJson extends BaseResultJson {

	public class CancelMsg {
		public String code;
		public String reason;
	}

	public ArrayList<CancelMsg> mCancelMsg;
}
