/*
 * Describes one notice: the condition codes that trigger it, its text, how many variables the text
 * holds, where it appears, and a notice type code. Every getter returns its field unchanged.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class AnnouncementTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "通知触发条件", tType = "")
	private int[] condition;
	
	@JsonElement(name = "通知文字", tType = "")
	private String desc;
	
	/**
	 * Count of variables inside the notice text, per its column. Callers can use it when filling
	 * in desc.
	 */
	@JsonElement(name = "通知内变量数量", tType = "")
	private int variableNum;
	
	/**
	 * An array, so one notice can list several display positions.
	 */
	@JsonElement(name = "出现位置", tType = "")
	private int[] place;
	
	/**
	 * 通告类型
	 */
	@JsonElement(name = "通告类型", tType = "")
	private int msgType;

	@Override
	public int getId() {
		return id;
	}

	public int[] getCondition() {
		return condition;
	}

	public String getDesc() {
		return desc;
	}

	public int getVariableNum() {
		return variableNum;
	}

	public int[] getPlace() {
		return place;
	}

	public int getMsgType() {
		return msgType;
	}

	
	
	
}
