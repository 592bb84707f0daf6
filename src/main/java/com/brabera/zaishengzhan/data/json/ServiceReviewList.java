/*
 * Holds data for a service review page: the worker's id, image, name and status; the task's text,
 * icon, id, type, status and an evaluation display flag; and the shop items to review.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.List;

public class ServiceReviewList{
	public HeroInfo heroInfo;
	public TaskInfo taskInfo;
	public List<ReviewProductItems> shopItemInfo;
	
	public class HeroInfo{
		public String heroId;
		public String imageUrl;
		/** 保洁师姓名 */
		public String name;
		/** 保洁师职位，2为保洁班长 */
		public int status;
	}
	
	public class TaskInfo{
		/** 评论备注 */
		public String text;
		/** 大图 */
		public String iconUrl;
		public String taskId;
		/** 任务类型 */
		public String taskType;
		public int status;
		/** 是否显示服务评价，true显示 */
		public boolean showServiceEvaluate;
	}
}
