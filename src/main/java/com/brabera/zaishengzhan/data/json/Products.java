/*
 * Serializable product bean with private fields behind getters and setters, plus a public
 * item_type. Most accessors pass values straight through. The exceptions are getMarket_priceDouble
 * and getPrice, which strip the first and last character of a stored price string, while
 * getMarket_priceString and getPriceString return it whole. price has no setter here.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.List;

public class Products implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code; 
	private String title = "";
	private String description = "";
	private String price;
	private String market_price;
	private String formatted_market_price;
	/**
	 * amount starts at 1, stars at 5, and title and description at empty text for an instance made
	 * with new.
	 */
	private int amount = 1;
	private int stars = 5;
	private int comments;
	private String image;
	private int sales;
	private int quotaAmount;
	private List<String> images;
	private String url_key;
	private boolean isSelected;
	private boolean isFlash = false;
	private long nextRecycle;
	private int specialStatus;
	/**
	 * Set through setPriceDouble; this class never derives it from price.
	 */
	private double priceDouble;
	private String categoryID;
	private boolean isCancelled;
	/**
	 * Public, yet also reached through getItem_type and setItem_type; both paths touch the same
	 * field.
	 */
	public int item_type;

	public int getAmount() {
		return amount;
	}
	public String getCategoryID() {
		return categoryID;
	}

	public String getCode() {
		return code;
	}

	public int getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	public String getFormatted_market_price() {
		return formatted_market_price;
	}

	public String getImage() {
		return image;
	}

	public List<String> getImages() {
		return images;
	}

	public boolean getIsFlash() {
		return isFlash;
	}

	public int getItem_type() {
		return item_type;
	}

	/**
	 * Drops the first and last character and parses the rest, so "(12.5)" gives 12.5. The string
	 * needs at least three characters. A null throws NullPointerException and length 1 throws
	 * StringIndexOutOfBoundsException. A two-character string, or a non-numeric middle, throws
	 * NumberFormatException.
	 */
	public double getMarket_priceDouble() {
		return Double.parseDouble(market_price.substring(1,
				market_price.length() - 1));
	}

	public String getMarket_priceString() {
		return market_price;
	}

	public long getNextRecycle() {
		return nextRecycle;
	}

	/**
	 * Same trimming as getMarket_priceDouble but returns the text unparsed, so "(12.5)" gives
	 * "12.5". A null throws NullPointerException, and a one-character price throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getPrice() {
		return price.substring(1, price.length() - 1);
	}

	public double getPriceDouble() {
		return priceDouble;
	}

	public String getPriceString() {
		return price;
	}

	public int getQuotaAmount() {
		return quotaAmount;
	}

	public int getSales() {
		return sales;
	}

	public int getSpecialStatus() {
		return specialStatus;
	}

	public int getStars() {
		return stars;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl_key() {
		return url_key;
	}

	/**
	 * isCancelled and isSelected are plain flags with no effect on other fields.
	 */
	public boolean isCancelled() {
		return isCancelled;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFormatted_market_price(String formatted_market_price) {
		this.formatted_market_price = formatted_market_price;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setIsFlash(boolean isFlash) {
		this.isFlash = isFlash;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public void setNextRecycle(long nextRecycle) {
		this.nextRecycle = nextRecycle;
	}

	public void setPriceDouble(double priceDouble) {
		this.priceDouble = priceDouble;
	}

	public void setQuotaAmount(int quotaAmount) {
		this.quotaAmount = quotaAmount;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setSpecialStatus(int specialStatus) {
		this.specialStatus = specialStatus;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl_key(String url_key) {
		this.url_key = url_key;
	}

}
