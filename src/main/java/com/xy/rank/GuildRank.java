/*
 * Leaderboard entry for a guild: higher power sorts first, equal power puts the higher id first,
 * and makeSubData packs the entry for clients.
 */
package com.xy.rank;

import com.xy.guild.Guild;
import com.xy.net.SubData;

public class GuildRank extends Rank{

	public GuildRank(){
		
	}
	
	public GuildRank(int id, String name, int pow){
		this.id = id;
		this.name = name;
		this.power = pow;
	}
	
	public GuildRank(Guild guild){
		this.id = guild.getGuildId();
		this.name = guild.getGuildName();
		this.power = guild.getPower();
		this.enterTime = System.currentTimeMillis();
	}
	
	@Override
	public int compareTo(Rank obj) {
		GuildRank g = (GuildRank) obj;
		// Example: this entry has power 500 and the other has 800, giving 300, so this entry sorts
		// after the other.
		int flag = (int) (g.getPower() - this.power);
		if(flag == 0){
			flag = g.getId() - this.id;
		}
		return flag;
	}

	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("id", this.id);
		sd.put("name", this.name);
		sd.put("power", this.power);
		sd.put("eTime", this.enterTime);
		return sd;
	}
}
