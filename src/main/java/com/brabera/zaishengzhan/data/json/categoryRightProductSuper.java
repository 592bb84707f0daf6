package com.brabera.zaishengzhan.data.json;

/**
 * mobile/products.do reply; only obj is read.
 */
public class categoryRightProductSuper {
	/**
	 * Starts null, so a reply without obj leaves it null.
	 */
	public CategoryRightProduct obj;
}
