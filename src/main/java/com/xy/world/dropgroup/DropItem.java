/*
 * Holder for one reward: its type, id, count and weight. clone copies all four into a new
 * instance.
 */
package com.xy.world.dropgroup;

import com.xy.def.RewardType;

public class DropItem{
	public RewardType type;
	public int id;
	public int count;
	public int weight;

	public DropItem(RewardType type, int id, int count, int weight) {
		this.type = type;
		this.id = id;
		this.count = count;
		this.weight = weight;
	}

	public DropItem clone() {
		DropItem dropItem = new DropItem(type, id, count, weight);
		return dropItem;
	}
}
