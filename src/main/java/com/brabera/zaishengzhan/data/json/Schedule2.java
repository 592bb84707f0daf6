/*
 * Holds the recycle appointment stored on the server. obj carries the preset day and time text
 * plus a list of weekdays. Each weekday holds its time slots, and each slot says whether it is
 * full. Nesting goes ScheduleTime, then TimeQuantumList, then TimeQuantum.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class Schedule2 {
	public boolean success;
	public String msg;
	public int errorCode;
	
	/** 服务器存储的预约时间 */
	public ScheduleTime obj;
	
	/**
	 * 服务器存储时间
	 */
	public class ScheduleTime{
		public String presetDay;
		public String presetTimeQuantum;
		/**  回收时间集合 */
		public ArrayList<TimeQuantumList> timeQuantumList;
	}
	/**
	 * 回收时间集合
	 */
	public class TimeQuantumList{
		/** 时间及文字 */
		public String weekText;
		/** 周几 1，周一 */
		public int weekNum;
		/**时间段 */
		public ArrayList<TimeQuantum> timeQuantum;
	}
	/**
	 * 时间段
	 */
	public class TimeQuantum{
		/** 是否满员 */
		public boolean isFull;
		/**时间段文字 */
		public String text;
	}
	
}
