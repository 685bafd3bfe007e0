/*
 * Read-only row pairing an id with the level labelled as free and a cost array, each read back
 * through a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class HealthTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="免费等级",tType="")
	private int level;
	@JsonElement(name="消耗费用",tType="")
	private int[] cost;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int[] getCost() {
		return cost;
	}

}
