/*
 * Plain serializable holder of a player name, building ids and a level, filled through setters
 * after the no-argument constructor.
 */
package com.xy.gm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 建筑升级: the players' building ids parsed from PlayerBuildingUpLvSend.
 */
public class PlayerBuildingUpLv implements Serializable {
	private static final long serialVersionUID = 1L;

	private String playerName;
	private List<Integer> buildingId;
	private double level;

	public PlayerBuildingUpLv() {
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public List<Integer> getBuildingId() {
		return buildingId;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here; the field is null
	 * until set.
	 */
	public void setBuildingId(List<Integer> buildingId) {
		this.buildingId = buildingId;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}
}
