/*
 * Holds one activity price row: a currency range, an item reward pair, an equipment entry, and a
 * table of equipment that varies by sex and job. Every getter returns its field unchanged.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ActivityPriceTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	/**
	 * The column heading gives the layout as currency type#minimum#maximum, so a full entry has
	 * three elements.
	 */
	@JsonElement(name = "货币类型#小值#大值", tType = "")
	private int[] coins;
	
	@JsonElement(name = "道具道具id#奖励数量", tType = "")
	private int[] items;
	
	@JsonElement(name = "装备id#数量#极品属性id极品属性加值", tType = "")
	private int[] equips;
	
	/**
	 * 需要区分性别和职业的装备男战士|女战士|男法师|女法师|男道士|女道士
	 */
	@JsonElement(name = "需要区分性别和职业的装备男战士|女战士|男法师|女法师|男道士|女道士", tType = "")
	private int[][] jobsEquips;

	@Override
	public int getId() {
		return id;
	}

	public int[] getCoins() {
		return coins;
	}

	public int[] getItems() {
		return items;
	}

	public int[] getEquips() {
		return equips;
	}

	public int[][] getJobsEquips() {
		return jobsEquips;
	}
	
	
	
}
