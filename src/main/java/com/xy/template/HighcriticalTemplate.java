/*
 * Read-only enhancement row giving, for an equipment slot, which property is raised and by how
 * much, the success chance, the cap and the consumed item, all bound through @JsonElement labels.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class HighcriticalTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="类型",tType="")
	private String childType;
	@JsonElement(name="增加属性",tType="")
	private int addPropType;
	@JsonElement(name="增加属性值",tType="")
	private int addPropValue;
	@JsonElement(name="装备部位",tType="")
	private int equipPlace;
	@JsonElement(name="成功几率",tType="")
	private int strRate;
	@JsonElement(name="增加上限",tType="")
	private int maxLevel;
	/**
	 * need holds a single int for the consumed item per its label, and no quantity field exists in
	 * this row.
	 */
	@JsonElement(name="消耗道具",tType="")
	private int need;
	
	@Override
	public int getId() {
		return id;
	}
	
	public String getChildType() {
		return childType;
	}
	
	public int getAddPropType() {
		return addPropType;
	}
	
	public int getAddPropValue() {
		return addPropValue;
	}
	
	public int getEquipPlace() {
		return equipPlace;
	}
	
	public int getStrRate() {
		return strRate;
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}
	
	public int getNeed() {
		return need;
	}

}
