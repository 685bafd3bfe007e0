/*
 * Holds one player's state as a read-only snapshot: the constructor takes every value by position
 * and the class offers only getters, so an instance is filled once and then just read back, for
 * example when it is serialized into a reply.
 */
package com.xy.gm.entity;

import java.io.Serializable;

/**
 * GM getPlayerInfo reply. The names of the values GmController fills with constants are assumed.
 */
public class PlayerInfo implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the serialized form's version fixed, so adding or
	 * removing fields does not by itself make Java serialization reject data written before the
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String serverId;
	private String countryId;
	private String name;
	private int job;
	private int level;
	private String sex;
	private int vip;
	private int online;
	/**
	 * Exposed through isBan, so under JavaBeans naming the property is called ban.
	 */
	private boolean ban;
	private int diamond;
	private int diamondUnbind;
	private int diamondBind;
	private int gold;
	private int sliver;
	private int admant;
	private int prestige;
	private int godpoint;
	/**
	 * A long, unlike the other counters, so experience totals above the int limit of about 2.1
	 * billion still fit.
	 */
	private long exp;
	private String position; // x_y
	private String account;
	private int mapId;
	private int teamId;
	private String guildId;
	private int battleValue;
	/**
	 * A double, the only fractional value here, so it is passed and read back without rounding.
	 */
	private double speed;
	private int pkValue;
	private int recharge;
	private String createTime;
	private int onlineTime;
	private String lastLoginTime;
	private String bag; // 背包 SubData text
	private String equip; // 装备 SubData text

	/**
	 * Takes one parameter per field, 33 in all, in the fields' declaration order. Many neighbours
	 * share a type, such as the int run from diamond to godpoint, so swapped arguments still
	 * compile and only keeping the order in step with the caller prevents them.
	 */
	public PlayerInfo(String id, String serverId, String countryId, String name, int job, int level, String sex,
			int vip, int online, boolean ban, int diamond, int diamondUnbind, int diamondBind,
			int gold, int sliver, int admant, int prestige, int godpoint, long exp, String position,
			String account, int mapId, int teamId, String guildId, int battleValue, double speed,
			int pkValue, int recharge, String createTime, int onlineTime, String lastLoginTime,
			String bag, String equip) {
		// Values are stored as given, with no null or range checks, so strings may be null and
		// numbers negative.
		this.id = id;
		this.serverId = serverId;
		this.countryId = countryId;
		this.name = name;
		this.job = job;
		this.level = level;
		this.sex = sex;
		this.vip = vip;
		this.online = online;
		this.ban = ban;
		this.diamond = diamond;
		this.diamondUnbind = diamondUnbind;
		this.diamondBind = diamondBind;
		this.gold = gold;
		this.sliver = sliver;
		this.admant = admant;
		this.prestige = prestige;
		this.godpoint = godpoint;
		this.exp = exp;
		this.position = position;
		this.account = account;
		this.mapId = mapId;
		this.teamId = teamId;
		this.guildId = guildId;
		this.battleValue = battleValue;
		this.speed = speed;
		this.pkValue = pkValue;
		this.recharge = recharge;
		this.createTime = createTime;
		this.onlineTime = onlineTime;
		this.lastLoginTime = lastLoginTime;
		this.bag = bag;
		this.equip = equip;
	}

	public String getId() {
		return id;
	}

	public String getServerId() {
		return serverId;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getName() {
		return name;
	}

	public int getJob() {
		return job;
	}

	public int getLevel() {
		return level;
	}

	public String getSex() {
		return sex;
	}

	public int getVip() {
		return vip;
	}

	public int getOnline() {
		return online;
	}

	public boolean isBan() {
		return ban;
	}

	public int getDiamond() {
		return diamond;
	}

	public int getDiamondUnbind() {
		return diamondUnbind;
	}

	public int getDiamondBind() {
		return diamondBind;
	}

	public int getGold() {
		return gold;
	}

	public int getSliver() {
		return sliver;
	}

	public int getAdmant() {
		return admant;
	}

	public int getPrestige() {
		return prestige;
	}

	public int getGodpoint() {
		return godpoint;
	}

	public long getExp() {
		return exp;
	}

	public String getPosition() {
		return position;
	}

	public String getAccount() {
		return account;
	}

	public int getMapId() {
		return mapId;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getGuildId() {
		return guildId;
	}

	public int getBattleValue() {
		return battleValue;
	}

	public double getSpeed() {
		return speed;
	}

	public int getPkValue() {
		return pkValue;
	}

	public int getRecharge() {
		return recharge;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getOnlineTime() {
		return onlineTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getBag() {
		return bag;
	}

	public String getEquip() {
		return equip;
	}
}
