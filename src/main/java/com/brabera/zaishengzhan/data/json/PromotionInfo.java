/*
 * Pairs an integer id with a selected flag that starts false.
 */
package com.brabera.zaishengzhan.data.json;

public class PromotionInfo {
	public int id;
	public boolean selected = false;
}
