/*
 * One page of reviews with a page count, positive rate, image count and tag list.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ProductReview {
	public ArrayList<Review> reviews;
	public int total_pages;
	public String positive_rate;
	public long review_image_num;
	public ArrayList<String> tags;
}
