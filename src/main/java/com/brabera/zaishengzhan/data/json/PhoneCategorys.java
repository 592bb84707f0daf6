package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneCategorys extends BaseResultJson {
	public ArrayList<PhoneCategory> mPhoneCataegory;

	/**
	 * Inner class made Serializable; serializing it also needs the outer PhoneCategorys instance
	 * to serialize.
	 */
	public class PhoneCategory implements Serializable {
		private static final long serialVersionUID = 1L;
		public String code;
		public String version;
		public String name;
		public String url;
		public String volume;
	}
}
