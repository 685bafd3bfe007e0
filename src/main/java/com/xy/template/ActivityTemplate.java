/*
 * Holds one activity row as plain loaded fields: display text, type and subtype codes, completion
 * conditions, reward lists, time windows, server and ordering data, and flags for opening,
 * repeating and consuming items. Nothing is computed here, and every getter returns its field
 * unchanged. The array getters hand out the stored array itself, so a caller that modifies the
 * result alters the shared row. Times stay as strings, so any parsing into dates or hours happens
 * in the code that reads them.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ActivityTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "标题", tType = "")
	private String title;
	
	/**
	 * 内容文字
	 */
	@JsonElement(name = "内容文字", tType = "")
	private int[] content;
	
	/**
	 * 活动类型
	 */
	@JsonElement(name = "活动类型", tType = "")
	private int type;
	
	@JsonElement(name = "活动小类型", tType = "")
	private int smallType;
	
	/**
	 * 奖励标题Text
	 */
	@JsonElement(name = "奖励文字", tType = "")
	private String rewardConditionText;
	
	/**
	 * 完成条件
	 */
	@JsonElement(name = "完成条件", tType = "")
	private int[][] endCondition;
	
	/**
	 * Quantity-limit type code. This class does not give the meaning of each value.
	 */
	@JsonElement(name = "数量限制类型", tType = "")
	private int receivelimit;
	
	/**
	 * 奖励id#数量，-1代表无限制
	 */
	@JsonElement(name ="奖励idid#数量，-1代表无限制", tType = "")
	private int[][] totalreward;
	
	/**
	 * Notice, begin and end times are kept as raw strings, so empty or malformed values show up
	 * only when a caller parses them.
	 */
	@JsonElement(name = "提醒时间", tType = "")
	private String noticeTime;
	
	@JsonElement(name = "开始时间", tType = "")
	private String beginTime;
	
	@JsonElement(name = "结束时间", tType = "")
	private String endTime;
	
	/**
	 * 每日活动开始时间小时计算
	 */
	@JsonElement(name = "每日活动开启时间小时计算", tType = "")
	private String beginTimeHour;
	
	/**
	 * 每日活动结束时间小时计算
	 */
	@JsonElement(name = "每日活动结束时间小时计算", tType = "")
	private String endTimeHour;
	
	/**
	 * 服务器ID
	 */
	@JsonElement(name = "服务器id", tType = "")
	private int serverID;
	
	/**
	 * 序号
	 */
	@JsonElement(name = "序号", tType = "")
	private int sort;
	
	/**
	 * A display switch stored as an int rather than a boolean, so callers compare it against code
	 * values.
	 */
	@JsonElement(name = "是否展示", tType = "")
	private int isShow;
	
	@JsonElement(name = "展示图片", tType = "")
	private int clientTipPic;
	
	/**
	 * 开启条件1等级2每日固定时间0直接开启
	 */
	@JsonElement(name = "开启条件1等级2每日固定时间0直接开启", tType = "")
	private int[] taskOpen;
	
	/**
	 * 是否能重复参加1限1次0不限次
	 */
	@JsonElement(name = "是否能重复参加1限1次0不限次", tType = "")
	private int isJoin;
	
	/**
	 * 是否要扣除道具0不扣除1扣除
	 */
	@JsonElement(name = "是否要扣除道具0不扣除1扣除", tType = "")
	private int isTakeOff;

	@Override
	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int[] getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getSmallType() {
		return smallType;
	}

	public String getRewardConditionText() {
		return rewardConditionText;
	}

	public int[][] getEndCondition() {
		return endCondition;
	}

	public int getReceivelimit() {
		return receivelimit;
	}

	public int[][] getTotalreward() {
		return totalreward;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getBeginTimeHour() {
		return beginTimeHour;
	}

	public String getEndTimeHour() {
		return endTimeHour;
	}

	public int getServerID() {
		return serverID;
	}

	public int getSort() {
		return sort;
	}

	public int getIsShow() {
		return isShow;
	}

	public int getClientTipPic() {
		return clientTipPic;
	}

	public int[] getTaskOpen() {
		return taskOpen;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public int getIsTakeOff() {
		return isTakeOff;
	}
	
	
	
}
