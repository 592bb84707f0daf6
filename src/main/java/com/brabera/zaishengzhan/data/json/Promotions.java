/*
 * Serializable promotion record with a colour, texts, a type code, dates, a path, a code and a
 * gifts list of Product. Product and ArrayList are both Serializable, so gifts is written along
 * with the promotion.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class Promotions implements Serializable {
	private static final long serialVersionUID = 1L;
	public String color;
	public String plain_text; // 购买纯文本
	public int type; // 0 套装打折，1套装阶梯式优惠(2件9折，3件8.5折，n件x折), 2套装特价,
						// 3套装特价+赠送
	public String type_text;
	public String title; // 优惠名称
	public String name;
	public String introduction;
	public ArrayList<Product> gifts; // 赠送产品集合
	public String begin_date;
	public String end_date;
	public String path;
	public String code;
}
