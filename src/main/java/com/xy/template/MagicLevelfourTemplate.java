/*
 * Read-only skill upgrade row: for skill magicId, it gives the player level and skill level
 * needed, the upgrade cost, the level reached and the jobs it applies to, all set through
 * @JsonElement labels.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MagicLevelfourTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="技能id",tType="")
	private int magicId;
	@JsonElement(name="技能名称",tType="")
	private String name;
	@JsonElement(name="需求玩家等级",tType="")
	private int playerLevel;
	@JsonElement(name="升级消耗",tType="")
	private int[] cost;
	@JsonElement(name="需求技能等级",tType="")
	private int needLevel;
	@JsonElement(name="升级后等级",tType="")
	private int strLevel;
	/**
	 * job is an array, so one row can apply to several classes.
	 */
	@JsonElement(name="职业",tType="")
	private int[] job;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getMagicId() {
		return magicId;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPlayerLevel() {
		return playerLevel;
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
	
	public int[] getJob() {
		return job;
	}

}
