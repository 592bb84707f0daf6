package com.brabera.zaishengzhan.data.json;

import java.io.Serializable;
import java.util.ArrayList;

public class Review implements Serializable{
	
	/**
	 * Kept at 1L so serialized reviews stay readable as long as fields change compatibly.
	 */
	public static final long serialVersionUID = 1L;
	
	/** 评论给的星级 */
	public int stars;
	/** 评论内容 */
	public String comments;
	/** 回复内容 */
	public String reply_content;
	/** 评论给商城还是其他人员(如给回收人员),判断是否需要显示回复 ，1=给系统，2=给服务人员*/
	public int level;
	/** 评论的类型 */
	public int review_type;
	/** 头像 */
	public String photo;
	/** 用户名 */
	public String username;
	/** 用户电话 */
	public String phone;
	/** 标签等级 */
	public String rank;
	/** 图片的地址 */
	public ArrayList<String> images;
	/** 评论时间*/
	public String date;
}
