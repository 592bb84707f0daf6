package com.brabera.zaishengzhan.data.json;

/**
 * Plain fields only; the first group binds from JSON, the last three are set locally.
 */
public class RedPacket{
	// 名称
	public String name;
	// 编码
	public String code;
	// 金额
	public String balance;
	// 使用效果
	public String description;
	// 时间范围
	public String time_range;
	// 状态
	public int status;
	// 可抵扣
	public String credit_tips;
	// 剩余天数
	public int remain_days;
	// 打开红包
	public String open_tips;

	// 以上为webservice中带回的字段，以下为本地使用的字段
	// 是否可以使用
	public boolean isCanUsed;
	public boolean isCheck;
	/**
	 * Local-only display flag, false unless set in code.
	 */
	public boolean isTitle = false;
}
