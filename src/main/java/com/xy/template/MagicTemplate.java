/*
 * Read-only skill level row carrying damage, a float coefficient, mana cost, level data and buff,
 * summon, effect, knockback and active/passive settings, each bound to a @JsonElement label.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MagicTemplate extends JsonTemplate {
	/**
	 * Unlike the other templates, the id labels here are capitalized, Id and MagID.
	 */
	@JsonElement(name="Id",tType="")
	private int id;
	@JsonElement(name="MagID",tType="")
	private int magID;
	@JsonElement(name="技能伤害值",tType="")
	private int damageValue;
	@JsonElement(name="技能系数",tType="")
	private float rate;
	@JsonElement(name="消耗魔法值",tType="")
	private int mpCost;
	@JsonElement(name="需求等级",tType="")
	private int needLevel;
	@JsonElement(name="技能等级",tType="")
	private int level;
	@JsonElement(name="目标Buff效果id（包容）ID|",tType="")
	private int buffEffects;
	/**
	 * Per the label, summonId is laid out as [id, count] and summons run in that order.
	 */
	@JsonElement(name="召唤ID[Id,数量]顺序召唤",tType="")
	private int[] summonId;
	@JsonElement(name="buff概率",tType="")
	private int buffProb;
	/**
	 * Per the label, magiceffect is [effect type, value/100] with type 1 life steal, 2 revive and
	 * 3 percent-of-life damage, so a stored 50 stands for 0.5.
	 */
	@JsonElement(name="技能效果1吸血[效果类型，效果值/100]2复活[效果类型，效果值/100]3生命百分比伤害[效果类型，效果值/100]",tType="")
	private int[] magiceffect;
	@JsonElement(name="击退距离",tType="")
	private int repeldistance;
	/**
	 * skilltype is 1 for active and 0 for passive.
	 */
	@JsonElement(name="1主动0被动",tType="")
	private int skilltype;
	
	@Override
	public int getId() {
		return id;
	}
	public int getMagID() {
		return magID;
	}
	public int getDamageValue() {
		return damageValue;
	}
	public float getRate() {
		return rate;
	}
	public int getMpCost() {
		return mpCost;
	}
	public int getNeedLevel() {
		return needLevel;
	}
	public int getLevel() {
		return level;
	}
	public int getBuffEffects() {
		return buffEffects;
	}
	public int[] getSummonId() {
		return summonId;
	}
	public int getBuffProb() {
		return buffProb;
	}
	public int[] getMagiceffect() {
		return magiceffect;
	}
	public int getRepeldistance() {
		return repeldistance;
	}
	public int getSkilltype() {
		return skilltype;
	}
	
	
	

}
