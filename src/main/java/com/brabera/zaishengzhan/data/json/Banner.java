/*
 * Serializable bean for one banner entry: its images, title and link colors, the item type, path
 * and parameter used to open it, and its position and version types. Most fields are private
 * behind plain getters and setters whose names keep the underscored field names; bannerUrl and
 * bannerImage are public and have no accessors. isService marks entries belonging to the
 * life-service section.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;

/**
 * Banner数据信息
 */
public class Banner implements Serializable {

	private String code;
	private String id;
	private String image;
	private String item_param;
	private String item_path;
	private int item_type;
	private String link_color;
	private String link_name;
	private String new_image;
	private int position_type;
	private String title;
	private String title_color;
	private String url_key;
	private int version_type;
	private boolean isService;// 是否为生活服务的数据
	/**
	 * Public fields read and written directly, outside the getter and setter pairs.
	 */
	public String bannerUrl;
	public String bannerImage;

	public String getCode() {
		return code;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getItem_param() {
		return item_param;
	}

	public String getItem_path() {
		return item_path;
	}

	public int getItem_type() {
		return item_type;
	}

	public String getLink_color() {
		return link_color;
	}

	public String getLink_name() {
		return link_name;
	}

	public String getNew_image() {
		return new_image;
	}

	public int getPosition_type() {
		return position_type;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle_color() {
		return title_color;
	}

	public String getUrl_key() {
		return url_key;
	}

	public int getVersion_type() {
		return version_type;
	}

	/**
	 * Boolean accessor pair is isService and setService rather than getService.
	 */
	public boolean isService() {
		return isService;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setItem_param(String item_param) {
		this.item_param = item_param;
	}

	public void setItem_path(String item_path) {
		this.item_path = item_path;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public void setLink_color(String link_color) {
		this.link_color = link_color;
	}

	public void setLink_name(String link_name) {
		this.link_name = link_name;
	}

	public void setNew_image(String new_image) {
		this.new_image = new_image;
	}

	public void setPosition_type(int position_type) {
		this.position_type = position_type;
	}

	public void setService(boolean isService) {
		this.isService = isService;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public void setUrl_key(String url_key) {
		this.url_key = url_key;
	}

	public void setVersion_type(int version_type) {
		this.version_type = version_type;
	}

}
