/*
 * Holds one enhancement rule: an id, the sub-item and property it raises, a cost array, the needed
 * and resulting levels, and a success rate, each bound to a source key by @JsonElement.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//强化取值
public class StrengthenTemplate extends JsonTemplate {
	@JsonElement(name="id", tType = "")
	private int id;
	@JsonElement(name="强化子项", tType = "")
	private String childType;
	@JsonElement(name="强化属性", tType = "")
	private int strProp;
	@JsonElement(name="强化花费货币类型1积分2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验", tType = "")
	private int[] cost;
	@JsonElement(name="需要极品属性等级", tType = "")
	private int needLevel;
	@JsonElement(name="强化后极品属性等级", tType = "")
	private int strLevel;
	@JsonElement(name="强化成功概率", tType = "")
	private int strRate;
	@Override
	public int getId() {
		return id;
	}
	public String getChildType() {
		return childType;
	}
	public int getStrProp() {
		return strProp;
	}
	/**
	 * Returns the stored array reference, so a caller's edits change this template's data.
	 */
	public int[] getCost() {
		return cost;
	}
	public int getNeedLevel() {
		return needLevel;
	}
	public int getStrLevel() {
		return strLevel;
	}
	public int getStrRate() {
		return strRate;
	}
	
}
