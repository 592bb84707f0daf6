/*
 * Serializable product record, also a BaseResultJson, with prices as strings, counts, images,
 * promotions, a review, delivery texts and tags. It holds no logic. A Product built with new
 * starts with amount 1, stars 5, an empty description and isFlash false.
 */
package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class Product extends BaseResultJson implements Serializable {
	public static final long serialVersionUID = 1L;
	public String title;
	public String price;
	public String market_price;
	public String image;
	public String path;
	/**
	 * Java serialization writes every non-transient field, so a non-null activity_param,
	 * first_review or list element must itself be Serializable, or writing throws
	 * NotSerializableException.
	 */
	public Banner activity_param;
	public String id;
	public int sales;
	public int comments;
	public int amount = 1;
	public int purchase_quantity;// 废弃
	public boolean sold_out;
	public boolean canBuy;

	public String description = "";
	public String code;
	public String categoryID;
	public int quotaAmount;

	public boolean isFlash = false;
	public int stars = 5;
	public int life_id;

	public ArrayList<String> images;

	public ArrayList<Promotions> promotions;
	public int point;
	public long nextRecycle;

	public String formatted_market_price;
	public String formatted_sales;

	public String formatted_quota_amount;

	public String formatted_delivery_explain;
	public String formatted_delivery_text;

	public String delivery_title;
	public String delivery_introduction;
	public Review first_review;

	public String totalPrice;
	public String short_title;

	public String attach_message;
	public String single_promotion_title;
		//仅用于回收商城显示用
	public String vip_price;
	// 仅用于回收商城显示用
	public String vip_product_code;
	
	public String pro_marks_url;
	public String[] pro_marks;
	public boolean isIncrease;//自增服务
	
	public int version_type;//1：新热卖品 2：正常商品
//	specialStatus	特价限购类型，（1:抽奖、2:先到先得、3:不限购）
    public int specialStatus;
//    telShopping	是否电话抢购类型
    public boolean telShopping;
	public String origin_price;
	public String rand_price;
	public String rand_price_before;
	
    public ArrayList<ProductTag> tags;
    
    /**
     * ProductTag is an inner class, so serializing one also writes the Product that encloses it.
     */
    public class ProductTag implements Serializable{
//    	title	标题
    	public String title;
//    	message	消息
    	public String message;
//    	type	1：数字标签 2：文本标签
    	public int type;
//    	name	文本标签颜色
    	public String name;
    }
}
