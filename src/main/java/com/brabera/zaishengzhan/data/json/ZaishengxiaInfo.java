/*
 * Plain holder in three parts: the person's contact details, service figures such as distance,
 * days and task counts, and a rating with three tag lists. Nothing here is computed.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

/**
 * 再生侠主页 (obj of evaluatetag!mobile_getHeroEvaluateHomePage.do)
 */
public class ZaishengxiaInfo {
	public HeroInfo heroInfo;
	public ServiceInfo serviceInfo;
	public Tags tags;

	public static class HeroInfo {
		public String name;
		public String phone;
		public String photo;
		public String station;
	}

	public static class ServiceInfo {
		public double circle;
		public int distance;
		public int days;
		public int countTask;
		public int customerTaskNum;
	}

	public static class Tags {
		public String rate;
		public ArrayList<Tag> tag1;
		public ArrayList<Tag> tag2;
		public ArrayList<Tag> tag3;
	}
}
