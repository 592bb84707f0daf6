/*
 * Holds a schedule response: result flags, the preset day and time quantum, and obj as a list of
 * weekday-to-time-slot maps.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;
import java.util.TreeMap;

public class Schedule {
	public boolean success;
	public String msg;
	public int errorCode;
	
	public String presetDay;
	public String presetTimeQuantum;
	/** 按星期集合,大集合里面的<string,arraylist>是指星期:时间段 */
	public ArrayList<TreeMap<String,ArrayList<String>>> obj;
}
