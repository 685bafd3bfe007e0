/*
 * Leaderboard entry for player prestige that adds prestige and title to the shared Rank fields.
 * Higher prestige sorts first and equal prestige falls back to commonCompare; makeSubData sends
 * both new fields with job and entry time.
 */
package com.xy.rank;

import com.xy.def.RewardType;
import com.xy.net.SubData;
import com.xy.world.player.Player;

public class PrestigeRank extends Rank{

	private int prestige;
	
	private int title;
	
	public PrestigeRank(){
		
	}
	
	public PrestigeRank(int id, String name, int pre){
		this.id = id;
		this.name = name;
		this.prestige = pre;
	}
	
	public PrestigeRank(int id, String name){
		this.id = id;
		this.name = name;
	}
	
	/**
	 * After the Rank constructor fills the common fields, prestige comes from the player's
	 * PRESTIGE token currency and title from getPreTitle.
	 */
	public PrestigeRank(Player player){
		super(player);
		prestige = player.getTokenCurrency(RewardType.PRESTIGE);
		title = player.getPreTitle();
	}
	
	public int getPrestige() {
		return prestige;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}
	
	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public String toString(){
		return "id=" + this.id + "," + "name=" + this.name + "," + "pre=" + this.prestige + ",time=" + this.enterTime;
	}
	
	@Override
	public int compareTo(Rank obj) {
		PrestigeRank p = (PrestigeRank) obj;
		// Example: prestige 40 against another entry's 70 gives 30, which places this entry after
		// the other.
		int flag = p.getPrestige() - this.prestige;
		if(flag == 0){
			return commonCompare(obj);
		}
		return flag;
	}

	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("id", this.id);
		sd.put("name", this.name);
		sd.put("prestige", this.prestige);
		sd.put("title", this.title);
		sd.put("job", this.job);
		sd.put("eTime", this.enterTime);
		return sd;
	}
	
}
