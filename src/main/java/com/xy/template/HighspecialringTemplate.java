/*
 * Read-only upgrade row: item holds a two-level array of consumed items, cost holds the currency
 * spent, and itemId is the item produced after the upgrade, per the @JsonElement labels.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class HighspecialringTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="说明文字",tType="")
	private String desc;
	@JsonElement(name="升级消耗道具",tType="")
	private int[][] item;
	@JsonElement(name="升级消耗货币",tType="")
	private int[] cost;
	@JsonElement(name="升级后道具id",tType="")
	private int itemId;
	
	@Override
	public int getId() {
		return id;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int[][] getItem() {
		return item;
	}
	
	public int[] getCost() {
		return cost;
	}
	
	public int getItemId() {
		return itemId;
	}

}
