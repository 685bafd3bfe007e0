/*
 * Describes one bonus tied to superior equipment attributes: the attribute types and level it
 * requires, the attribute and amount it adds, and the equipment slot it applies to.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class CriticalTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "类型", tType = "")
	private String childType;
	
	/**
	 * Several attribute types can be listed as the requirement, so this is an array.
	 */
	@JsonElement(name = "要求极品属性类型", tType = "")
	private int[] strProp;
	
	@JsonElement(name = "要求属性等级", tType = "")
	private int needLevel;
	
	/**
	 * Attribute code to raise. addPropValue holds the amount added.
	 */
	@JsonElement(name = "增加属性", tType = "")
	private int addPropType;
	
	@JsonElement(name = "增加属性值", tType = "")
	private int addPropValue;
	
	@JsonElement(name = "装备部位", tType = "")
	private int equipPlace;

	@Override
	public int getId() {
		return id;
	}

	public String getChildType() {
		return childType;
	}

	public int[] getStrProp() {
		return strProp;
	}

	public int getNeedLevel() {
		return needLevel;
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

	
	
	
}
