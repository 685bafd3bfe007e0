/*
 * Leaderboard entry for player power: compareTo puts higher power first and hands ties to
 * commonCompare, and makeSubData sends level, exp, power and job along with identity and entry
 * time.
 */
package com.xy.rank;

import com.xy.net.SubData;
import com.xy.world.player.Player;

public class PowerRank extends Rank{

	public PowerRank(){
		
	}
	
	public PowerRank(int id, String name, int pow, int job){
		this.id = id;
		this.name = name;
		this.power = pow;
		this.job = job;
	}
	
	/**
	 * Leaves power unset; RankUtil.getTimerPowerRank fills it from the sorted-set score
	 * afterwards.
	 */
	public PowerRank(int id, String name, int job){
		this.id = id;
		this.name = name;
		this.job = job;
	}
	
	public PowerRank(Player player){
		super(player);
	}
	
	public int compareTo(Rank obj){
		PowerRank p = (PowerRank) obj;
		int flag = (int) (p.power - this.power);
		if(flag == 0){
			return commonCompare(obj);
		}
		return flag;
	}

	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("id", this.id);
		sd.put("name", this.name);
		sd.put("level", this.level);
		sd.put("exp", this.exp);
		sd.put("power", this.power);
		sd.put("job", this.job);
		sd.put("eTime", this.enterTime);
		return sd;
	}
	
}
