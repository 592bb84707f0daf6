/*
 * Envelope of msg, success and errorCode around one HotWord, which holds a show flag, a default
 * word and a word list.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class HotWordJson {
	public String msg;
	public boolean success;
	public int errorCode;
	public HotWord obj;

	public class HotWord {
		public boolean is_show_hot;
		public String default_word;
		public ArrayList<String> hot_search_words;
	}
}
