/*
 * Holds one reward row keyed by id: a reward type code, with 1 for the city-lord reward and 2 for
 * the member reward, and a reward list.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ActivityGvgTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	/**
	 * 奖励类型1城主奖励2会员奖励
	 */
	@JsonElement(name = "奖励类型1城主奖励2会员奖励", tType = "")
	private int type;
	
	/**
	 * 道具类型id,道具id,数量
	 */
	@JsonElement(name = "奖励id0道具类型id,道具id,数量", tType = "")
	private int[][] price;
	
	@Override
	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that writes into it changes the
	 * loaded row for every later reader.
	 */
	public int[][] getPrice() {
		return price;
	}
	
}
