/*
 * BaseResultJson subclass with recycling data: service codes, next-recycle time and texts, status,
 * order numbers and balance. It also holds image URL sets: SplashImg keeps one URL string for each
 * listed resolution.
 */
package com.brabera.zaishengzhan.data.json;

public class MainRecycling extends BaseResultJson {
	public int[] service;
	public long next_recycle;
	public int daysBetween;
	public String wechatText;
	public String phoneno;
	public String callRecyclemanText;
	// 0：不可预约，1：可预约，2：已预定（暂时没有）
	public int status;
	public String statusText;
	public String[] orderNumbers;
	public String communityCode;
	public String nextRecycleText;
	public SplashImg splashImgUrl;
	public double balance;
	public String next_recycle_text;
	/**
	 * imgUrlList2 holds the nested imgUrlList object of p1x, p2x and p3x strings, while the field
	 * named imgUrlList below is a plain String array.
	 */
	public imgUrlList imgUrlList2;
	public String[] imgUrlList;
	public String[] houseOrderNumbers;
	public boolean isAfk;

	public class SplashImg {
		public String p1080x1920;
		public String p1242x2208;
		public String p640x1136;
		public String p640x960;
		public String p720x1280;
		public String p750x1334;
	}

	public class imgUrlList {
		public String p1x;
		public String p2x;
		public String p3x;
	}
}
