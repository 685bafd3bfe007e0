/*
 * Read-only enhancement step row: for an equipment slot, it gives the property enhanced, the cost,
 * the level required, the level reached and the success chance.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class LuckynekTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="类型",tType="")
	private String childType;
	@JsonElement(name="强化属性",tType="")
	private int strProp;
	/**
	 * Unlike the price labels, code 1 here is points rather than recharge yuanbao, while codes 2
	 * to 9 match.
	 */
	@JsonElement(name="强化花费货币类型1积分2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验",tType="")
	private int[] cost;
	@JsonElement(name="提升属性等级",tType="")
	private int needLevel;
	@JsonElement(name="提升后等级",tType="")
	private int strLevel;
	@JsonElement(name="成功几率",tType="")
	private int strRate;
	@JsonElement(name="强化部位",tType="")
	private int equipPlace;
	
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
	
	public int getEquipPlace() {
		return equipPlace;
	}

}
