/*
 * Read-only equipment property row: @JsonElement names tie each field to its Chinese column label,
 * and the getters return the values unchanged.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class GreatPropTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="装备类型",tType="")
	private int type;
	@JsonElement(name="装备部件",tType="")
	private int StdMode;
	/**
	 * propType is a two-level array of property types, and its getter hands back this same array
	 * rather than a copy.
	 */
	@JsonElement(name="属性类型",tType="")
	private int[][] propType;
	@JsonElement(name="保底属性",tType="")
	private int baseAddValue;
	@JsonElement(name="重置清除属性类型",tType="")
	private int[] clearType; //重置后清空的属性ID
	@JsonElement(name="可强化属性",tType="")
	private int[] strengthenProp; //可强化属性ID
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getType() {
		return type;
	}
	
	public int getStdMode() {
		return StdMode;
	}
	
	public int[][] getPropType() {
		return propType;
	}
	
	public int getBaseAddValue() {
		return baseAddValue;
	}
	
	public int[] getClearType() {
		return clearType;
	}
	public int[] getStrengthenProp() {
		return strengthenProp;
	}

}
