/*
 * Holds the starting setup for one character job: level, skills, basic attack, bag items, worn
 * equipment, currencies and birth position, each read through a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class PlayerinitTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;

	/**
	 * The label codes 1 male warrior, 2 female warrior, 3 male mage, 4 female mage, 5 male Taoist,
	 * 6 female Taoist.
	 */
	@JsonElement(name = "职业1男战2女站3男法4女法5男道6女道", tType = "")
	private int jobs;

	@JsonElement(name = "初始等级", tType = "")
	private int level;

	/**
	 * Each inner array is one carried skill entry.
	 */
	@JsonElement(name = "携带技能", tType = "")
	private int[][] takeMagic;

	@JsonElement(name = "普通攻击设定", tType = "")
	private int[] attackMagicSet;

	@JsonElement(name = "背包内携带道具", tType = "")
	private int[][] boxItem;

	@JsonElement(name = "身上穿戴装备", tType = "")
	private int[] bodyItem;
	/**
	 * The label lists currency codes 1 recharged ingot, 2 ingot, 3 bound ingot, 4 gold, 5 silver,
	 * 6 diamond, 7 prestige, 8 divine domain value, 9 experience.
	 */
	@JsonElement(name = "携带货币1充值元宝2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验", tType = "")
	private int[] takeGold;

	@JsonElement(name = "出生位置", tType = "")
	private int[] bornCoordinates;

	@Override
	public int getId() {
		return id;
	}

	public int getJobs() {
		return jobs;
	}

	public int getLevel() {
		return level;
	}

	public int[][] getTakeMagic() {
		return takeMagic;
	}

	public int[] getAttackMagicSet() {
		return attackMagicSet;
	}

	public int[][] getBoxItem() {
		return boxItem;
	}

	public int[] getBodyItem() {
		return bodyItem;
	}

	public int[] getTakeGold() {
		return takeGold;
	}

	public int[] getBornCoordinates() {
		return bornCoordinates;
	}

}
