/*
 * Pairs an integer id with a selected flag and holds no logic.
 */
package com.brabera.zaishengzhan.data.json;

public class LifeItemInfos {
	public int id;
	public boolean selected;
}
