/*
 * Response listing call status entries, each with task id, type, title, description, status with
 * display text and color, and service time.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class CallStatus extends BaseResultJson {

	public class CallStatu {
		public String taskId;
		public String type;
		public String typeText;
		public String title;
		public String description;
		public String status;
		public String statusText;
		public String color;
		public String serviceTime;
	}

	public ArrayList<CallStatu> mCallStatu;
}
