/*
 * Carries a building level change for one player, with the building ids as one comma-separated
 * string, and converts it into a PlayerBuildingUpLv whose ids are a list of integers.
 */
package com.xy.gm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerBuildingUpLvSend implements Serializable {
	private static final long serialVersionUID = 2043517356175790388L;

	private String id;
	private String playerName;
	private String buildingId; // 以,分隔的建筑id
	private double level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}

	/**
	 * Copies playerName and level, but not id. "3, 7" splits into "3" and " 7", which trim to [3,
	 * 7]. A null buildingId throws NullPointerException, and an empty middle token as in "3,,7"
	 * throws NumberFormatException. Trailing commas are dropped by split.
	 */
	public PlayerBuildingUpLv toPlayerBuildingUpLv() {
		PlayerBuildingUpLv p = new PlayerBuildingUpLv();
		p.setPlayerName(this.playerName);
		p.setLevel(this.level);
		String[] bid = this.buildingId.split(",");
		List<Integer> buildingIdList = new ArrayList<>();
		for (String id : bid) {
			buildingIdList.add(Integer.parseInt(id.trim()));
		}
		p.setBuildingId(buildingIdList);
		return p;
	}

}
