/*
 * String names for the four leaderboards: prestige, power, guild and level.
 */
package com.xy.rank;

public class RankType {

	public static final String PRESTIGE_RANK = "prestige";
	
	public static final String POWER_RANK = "power";
	
	public static final String GUILD_RANK = "guild";
	
	public static final String LEVEL_RANK = "level";
}
