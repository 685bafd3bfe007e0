/*
 * Describes an effect attached to one piece of equipment: its name and equipment id, an effect
 * type code, cooldown, damage, defense and probability values, a buff id, and the monster ids the
 * effect covers. Every getter returns its field unchanged, and the monster list is returned as the
 * stored array.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class EquipEffectTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;

	@JsonElement(name = "装备名称", tType = "")
	private String name;
	
	/**
	 * 装备id
	 */
	@JsonElement(name = "装备ID", tType = "")
	private int equipId;
	
	/**
	 * 效果类型
	 */
	@JsonElement(name = "效果类型", tType = "")
	private int equipeffecttype;
	
	/**
	 * equipCD, damageratio, defenseratio and effectprob are all tagged with the same effect-value
	 * column name.
	 */
	@JsonElement(name = "效果数值", tType = "")
	private int equipCD;
	
	@JsonElement(name = "效果数值", tType = "")
	private int damageratio;
	
	@JsonElement(name = "效果数值", tType = "")
	private int defenseratio;
	
	
	@JsonElement(name = "效果数值", tType = "")
	private int effectprob;
	
	@JsonElement(name = "buff ID", tType = "")
	private int equipbuff;
	
	/**
	 * Monster ids the effect covers, returned as the stored array.
	 */
	@JsonElement(name = "效果影响怪物ID", tType = "")
	private int[] equipeffmon;

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getEquipId() {
		return equipId;
	}

	public int getEquipeffecttype() {
		return equipeffecttype;
	}

	public int getEquipCD() {
		return equipCD;
	}

	public int getDamageratio() {
		return damageratio;
	}

	public int getDefenseratio() {
		return defenseratio;
	}

	public int getEffectprob() {
		return effectprob;
	}

	public int getEquipbuff() {
		return equipbuff;
	}

	public int[] getEquipeffmon() {
		return equipeffmon;
	}

	
	
	
}
