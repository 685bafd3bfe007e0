/*
 * Holds one player's guild membership: player and guild ids, position, impeach flag and join time,
 * plus a snapshot of the player's name, level, job, combat power, current map and last logout
 * time. The Player constructor fills every field from a live player. The (pId, gId) constructor
 * fills only the membership fields, and the chained setters, which return this, fill the snapshot
 * afterwards. makeSubData turns the record into key/value sync data. compareTo orders records by
 * guild id, which the guild utilities rely on to sort and search the shared member cache.
 */
package com.xy.guild;

import com.xy.def.PositionType;
import com.xy.item.ItemUtil;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

public class GuildMembers implements  Comparable<GuildMembers>,ISubData{
	private int playerId;     //用户id
	private int guildId;      //行会id
	private int position;     //行会职务
	private boolean impeach;  //弹劾
	private long joinTime;    //加入时间
	
	private String pName;    //玩家名
	private int pLevel;      //玩家等级
	private int pJob;        //玩家职业
	private int pPower;      //玩家战斗力
	/**
	 * A value of -1 marks the player as offline in makeSubData; any other value is sent as the
	 * player's current map.
	 */
	private int inMap;      //地图id
	private long lastLogoutTime;  //上次登出时间
	
	
	public GuildMembers(){}  //for dao
	
	public GuildMembers(Player player,int gId,int pos)
	{
		playerId = player.getId();
		pName = player.getName();
		guildId = gId;
		position = pos;
		impeach = false;
		joinTime = System.currentTimeMillis();
		pPower = ItemUtil.getBattleValue(player);
		inMap = player.getMapId();
		pLevel =player.getLevel();
		pJob = player.getJob();
		inMap = player.getMapId();
		lastLogoutTime = player.getLastLogoutTime().getTime();
	}
	
	/**
	 * Position defaults to the ordinary member rank, and the snapshot fields stay at 0 or null
	 * until the chained setters are called.
	 */
	public GuildMembers(int pId,int gId)
	{
		playerId = pId;
		guildId = gId;
		position = PositionType.MEMEBER.getValue();
		impeach = false;
		joinTime = System.currentTimeMillis();
	}

	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("pId", playerId);
		sd.put("pName", pName);
		sd.put("level", pLevel);
		sd.put("job", pJob);
		sd.put("guildPos", position);
		sd.put("pPower", pPower);
		// Online and offline members send different keys: an online member sends inMap, an offline
		// member sends lastLogoutTime, and both send the online flag.
		if(inMap != -1)
		{
			sd.put("inMap", inMap);
			sd.put("online", true);
		}else{
			sd.put("lastLogoutTime", lastLogoutTime);
			sd.put("online", false);
		}
		return sd;
	}
	
	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public int getGuildId() {
		return guildId;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isImpeach() {
		return impeach;
	}

	public void setImpeach(boolean impeach) {
		this.impeach = impeach;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public String getpName() {
		return pName;
	}

	public GuildMembers setpName(String pName) {
		this.pName = pName;
		return this;
	}

	public int getpLevel() {
		return pLevel;
	}

	public GuildMembers setpLevel(int pLevel) {
		this.pLevel = pLevel;
		return this;
	}

	public int getpJob() {
		return pJob;
	}

	public GuildMembers setpJob(int pJob) {
		this.pJob = pJob;
		return this;
	}

	public int getpPower() {
		return pPower;
	}

	public GuildMembers setpPower(int pPower) {
		this.pPower = pPower;
		return this;
	}

	
	public int getInMap() {
		return inMap;
	}

	public GuildMembers setInMap(int inMap) {
		this.inMap = inMap;
		return this;
	}

	public long getLastLogoutTime() {
		return lastLogoutTime;
	}

	public GuildMembers setLastLogoutTime(long lastLogoutTime) {
		this.lastLogoutTime = lastLogoutTime;
		return this;
	}

	/**
	 * Compares by guild id alone, so members of the same guild compare as equal; for example,
	 * guild 3 against guild 7 gives -4.
	 */
	public int compareTo(GuildMembers arg0) {
		return guildId- arg0.getGuildId();
	}

}
