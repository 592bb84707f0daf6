/*
 * Holds only the image string for one carousel slide.
 */
package com.brabera.zaishengzhan.data.json;

/**
 * 轮播图
 */
public class CarouselDiagram {
	public String image;
}
