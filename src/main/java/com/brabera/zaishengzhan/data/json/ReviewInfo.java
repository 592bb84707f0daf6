/*
 * Carries one item's review data: review type, product sn, id, name and image, the positive,
 * negative and moderate tag groups returned by the server, and the user's review and chosen tags.
 * The three groups share the same fields; PositiveTags also declares a nested entity with tag id,
 * name and count.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;
import java.util.List;

public class ReviewInfo {
	/** 10 - 系统，11 - 工作人员 */
	public int review_type;	
	public int tag_type;	
	/** 商品 sn */
	public String sn;
	public int item_id;
	public String name;
	public String image;
	
	//用于网络请求返回
	public PositiveTags positiveTags;
	public NegativeTags negativeTags;
	public ModerateTags moderateTags;
	
	//评论内容
	public Review review;
	//标签
	public ArrayList<String> tags;
	//---------------------------------------内部类开始-----------------------------------------------
	public class PositiveTags{
		public class MReviewTagsEntity {
			public int tag_id;
			public String tag_name;
			public int tag_count;
		}
		public boolean isDefault;
		public int reviewType;
		public List<Tag> reviewTags;
	}
	public class NegativeTags{
		public boolean isDefault;
		public int reviewType;
		public List<Tag> reviewTags;
	}
	public class ModerateTags{
		public boolean isDefault;
		public int reviewType;
		public List<Tag> reviewTags;
	}
}
