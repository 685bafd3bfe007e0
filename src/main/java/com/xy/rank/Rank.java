/*
 * Ranking entry that snapshots a Player's id, name, job, level, exp, battle power from ItemUtil
 * and the time it entered. Subclasses supply compareTo, which can delegate to commonCompare, and
 * makeSubData for sending.
 */
package com.xy.rank;

import com.xy.item.ItemUtil;
import com.xy.net.SubData;
import com.xy.world.player.Player;

/**
 * 排行榜的一项. Subclasses order themselves in compareTo, first entry = highest rank.
 */
public abstract class Rank implements Comparable<Rank> {

	protected int id;

	protected String name;

	protected int job;

	protected int level;

	protected long exp;

	//战力
	protected long power;

	//上榜时间
	protected long enterTime;

	public Rank() {
	}

	public Rank(Player player) {
		this.id = player.getId();
		this.name = player.getName();
		this.job = player.getJob();
		this.level = player.getLevel();
		this.exp = player.getExp();
		this.power = ItemUtil.getBattleValue(player);
		// Entry time is the third tiebreak of commonCompare, so the earlier entrant ranks higher.
		this.enterTime = System.currentTimeMillis();
	}

	/**
	 * Level and exp descending, then the earlier entry first, then the smaller id.
	 */
	public int commonCompare(Rank o) {
		// Negative means this entry sorts first: level 50 against 40 returns -1, placing the
		// higher level at the front.
		if (o.level != this.level) {
			return o.level > this.level ? 1 : -1;
		}
		if (o.exp != this.exp) {
			return o.exp > this.exp ? 1 : -1;
		}
		if (o.enterTime != this.enterTime) {
			return this.enterTime < o.enterTime ? -1 : 1;
		}
		// Ids ascending as the last tiebreak; only identical ids give 0.
		return this.id - o.id;
	}

	public abstract SubData makeSubData();

	public int getId() {
		return id;
	}

	public long getPower() {
		return power;
	}

	public void setPower(long power) {
		this.power = power;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
