/*
 * Serializable set of resource values for one player, identified by the resourcePlayer string. It
 * holds diamond counts split into plain, unbound and bound; gold, sliver, admant, prestige and
 * godpoint; a long exp; and an int lev. It has only getters and setters plus a reflective
 * toString.
 */
package com.xy.gm.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * 玩家资源参数
 */
public class PlayerResource implements Serializable {
	private static final long serialVersionUID = 2389873083750019112L;

	private String resourcePlayer;
	private int diamond; // 钻石
	private int diamond_unbind;// 非绑定钻
	private int diamond_bind;// 绑定钻
	private int gold; // 金币
	private int sliver; // 银币
	private int admant;
	private int prestige; // 威望
	private int godpoint;
	/**
	 * exp alone is a long, so it can exceed the int range that limits the other counters.
	 */
	private long exp;
	private int lev;

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public int getDiamond_unbind() {
		return diamond_unbind;
	}

	public void setDiamond_unbind(int diamond_unbind) {
		this.diamond_unbind = diamond_unbind;
	}

	public int getDiamond_bind() {
		return diamond_bind;
	}

	public void setDiamond_bind(int diamond_bind) {
		this.diamond_bind = diamond_bind;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getSliver() {
		return sliver;
	}

	public void setSliver(int sliver) {
		this.sliver = sliver;
	}

	public int getAdmant() {
		return admant;
	}

	public void setAdmant(int admant) {
		this.admant = admant;
	}

	public int getPrestige() {
		return prestige;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}

	public int getGodpoint() {
		return godpoint;
	}

	public void setGodpoint(int godpoint) {
		this.godpoint = godpoint;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public String getResourcePlayer() {
		return resourcePlayer;
	}

	public void setResourcePlayer(String resourcePlayer) {
		this.resourcePlayer = resourcePlayer;
	}

	public int getLev() {
		return lev;
	}

	public void setLev(int lev) {
		this.lev = lev;
	}

	/**
	 * ReflectionToStringBuilder reads every field through reflection, so fields added later appear
	 * in the output without changing this method. The default style prints the class name, an
	 * identity hash and name=value pairs.
	 */
	@Override
	public String toString() {
		return ReflectionToStringBuilder.reflectionToString(this);
	}

}
