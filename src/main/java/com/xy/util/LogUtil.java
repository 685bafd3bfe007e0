/*
 * Turns a Player into fixed-format log text: an error tag naming the operation plus instance and
 * account ids, and a level, experience and gold snapshot.
 */
package com.xy.util;

import com.xy.world.player.Player;

public class LogUtil {
	/**
	 * Six {} slots, filled in order by whichever logger receives this pattern.
	 */
	public static final String RES_CHANGE = "[{}]ID[{}]ACC[{}]V1[{}]V2[{}]CAUSE[{}]";
	/**
	 * 基于这里返回 是 玩家的 信息 
	 * @param player
	 * @param op
	 * @return
	 */
	public static String getErrorPrefix(Player player, String op) {
		return "[" + op + "_ERROR]ID[" + player.getInstanceId() + "]ACC[" + player.getAccountId() + "]";
	}
	
	/**
	 * 取得玩家信息快照
	 * @param player
	 * @return
	 */
	public static String getPlayerSnapshot(Player player) {
		StringBuilder sb = new StringBuilder();
		sb.append("LVL(");
		sb.append(player.getLevel());
		sb.append(")");
		sb.append("EXP(");
		sb.append(player.getExp());
		sb.append(")");
		sb.append("MEY(");
		sb.append(player.getGold());
		sb.append(")");
		
		return sb.toString();
	}
}
