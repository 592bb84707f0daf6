/*
 * Holds a pull-to-refresh image with its jump URL and type; toString prints all three fields.
 */
package com.brabera.zaishengzhan.data.json;

//下拉刷新处的图片的实体 
public class RecyclingData {
	public String imageUrl;
	/** 分发类型  1  ： 天天有回收 ，  2 ：领红包 */
	public int type;
	public String skipUrl;
	@Override
	public String toString() {
		return "RecyclingData [imageUrl=" + imageUrl + ", type=" + type
				+ ", skipUrl=" + skipUrl + "]";
	}
	
}
