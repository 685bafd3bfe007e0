/*
 * Helpers and constants for leaderboards held as Jedis sorted-set tuples. getKey encodes a player
 * as 'id_name_job'. Each get*Rank method splits that element back into its fields, takes the
 * tuple's score as an int and refills the caller's list.
 */
package com.xy.rank;

import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import redis.clients.jedis.Tuple;

public class RankUtil {
	
	private RankUtil(){}
	
	public static final double DIV = 10000000000d;
	
	public static final int TOP = 100;
	
	public static final int REWARD_TOP = 5;
	
	//排行榜分类
	public static final String categoryName = "rank";
	
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	public static final long INTERVAL = 10L * 60L * 1000L;
	
	//取出key的名字
	public static String getKey(Player player){
		// Example: id 1001, name Hero and job 2 give '1001_Hero_2', the form the parsers below
		// split on underscores.
		return player.getId() + "_" + player.getName() + "_" + player.getJob();
	}
	
		
	//每日威信帮上榜
	public static void getDayPreRank(Set<Tuple> set, ArrayList<PrestigeRank> dayPreRank){
		// The list is cleared first, so it holds only this set's tuples, in the set's iteration
		// order; a score such as 57.9 becomes prestige 57 through intValue.
		dayPreRank.clear();
		Iterator<Tuple> iter = set.iterator();
		while (iter.hasNext()) {
			Tuple t = iter.next();
			String key = t.getElement();
			String[] att = key.split("_");
			PrestigeRank pr = new PrestigeRank((Integer.valueOf(att[0])).intValue(), att[1]);
			pr.setJob(Integer.valueOf(att[2]));
			Double score = t.getScore();
			int preValue = score.intValue();
			pr.setPrestige(preValue);
			dayPreRank.add(pr);
		}
	}
	
	//实时等级帮上榜
	public static void getTimerLevRank(Set<Tuple> set, ArrayList<LevelRank> list){
		list.clear();
		Iterator<Tuple> iter = set.iterator();
		while (iter.hasNext()) {
			Tuple t = iter.next();
			String key = t.getElement();
			String[] att = key.split("_");
			LevelRank lr = new LevelRank((Integer.valueOf(att[0])).intValue(), att[1], Integer.valueOf(att[2]));
			Double score = t.getScore();
			int lev = score.intValue();
			lr.setLevel(lev);
			list.add(lr);
		}
	}
	
	//实时战力帮上榜
	public static void getTimerPowerRank(Set<Tuple> set, ArrayList<PowerRank> list){
		list.clear();
		Iterator<Tuple> iter = set.iterator();
		while (iter.hasNext()) {
			Tuple t = iter.next();
			String key = t.getElement();
			String[] att = key.split("_");
			PowerRank pr = new PowerRank((Integer.valueOf(att[0])).intValue(), att[1], Integer.valueOf(att[2]));
			Double score = t.getScore();
			int power = score.intValue();
			pr.setPower(power);
			list.add(pr);
		}
	}
	
}
