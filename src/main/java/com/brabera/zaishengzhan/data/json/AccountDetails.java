/*
 * Response carrying a list of account detail entries, each with delta, type, date and value
 * strings.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class AccountDetails extends BaseResultJson {

	public class Detail {
		public String delta;
		public String type;
		public String date;
		public String value;
	}

	public ArrayList<Detail> mDetails;
}
