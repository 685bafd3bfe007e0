/*
 * Holds a short summary of one player and turns it into a SubData map for sending. The summary
 * covers id, name, icon, level, job, power and guild id. It can be filled from a Player, from
 * explicit values, or through setters after the no-argument constructor.
 */
package com.xy.world.player.relationship;

import com.xy.item.ItemUtil;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

public class PlayerBrief implements ISubData {
	private int id;
	private String name;
	private String icon;
	private int level;
	private int job;
	private int power;
	private int guildId;

	public PlayerBrief() {

	}

	/**
	 * Icon stays null and guildId stays 0 here. Power is not read from a player field but computed
	 * by ItemUtil.getBattleValue.
	 */
	public PlayerBrief(Player player) {
		this.id = player.getId();
		this.name = player.getName();
		this.level = player.getLevel();
		this.job = player.getJob();
		this.power = ItemUtil.getBattleValue(player);
	}

	/**
	 * Parameters map in order: lev to level, pow to power, gid to guildId.
	 */
	public PlayerBrief(int id, String name, String icon, int lev, int job, int pow, int gid) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.level = lev;
		this.job = job;
		this.power = pow;
		this.guildId = gid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getGuildId() {
		return guildId;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	/**
	 * guildId is not part of this text.
	 */
	@Override
	public String toString() {
		return ("id=" + this.id + ";icon=" + this.icon + ";job=" + this.job + ";level=" + this.level + ";name="
				+ this.name + ";power=" + this.power);
	}

	/**
	 * The icon is sent under the key "headIcon" rather than "icon". guildId is not put into the
	 * map.
	 */
	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("id", this.id);
		sd.put("name", this.name);
		sd.put("headIcon", this.icon);
		sd.put("level", this.level);
		sd.put("job", this.job);
		sd.put("power", this.power);
		return sd;
	}

}
