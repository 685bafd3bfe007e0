/*
 * Leaderboard entry for a player's level; its order comes entirely from commonCompare in Rank, and
 * makeSubData sends level and job with identity and entry time.
 */
package com.xy.rank;

import com.xy.net.SubData;
import com.xy.world.player.Player;

public class LevelRank extends Rank {

	public LevelRank(){
		
	}
	
	public LevelRank(Player player){
		super(player);
	}
	
	public LevelRank(int id, String name, int job){
		this.id = id;
		this.name = name;
		this.job = job;
	}
	
	@Override
	public int compareTo(Rank object) {
		return commonCompare(object);
	}

	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("id", this.id);
		sd.put("name", this.name);
		sd.put("level", this.level);
		sd.put("job", this.job);
		sd.put("eTime", this.enterTime);
		return sd;
	}
	
}
