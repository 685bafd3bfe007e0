/*
 * Describes one forging recipe: the target equipment's name and id, a forge type code (1 art of
 * war, 2 divine stone), the material's name, where the material must be, the material ids, and a
 * cost array. Every getter returns its field unchanged.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ForgeTemplate extends JsonTemplate{

	/**
	 * 表id
	 */
	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name="装备名称", tType = "")
	private String name;
	
	/**
	 * 装备id
	 */
	@JsonElement(name = "装备id", tType = "")
	private int itemId;
	
	@JsonElement(name = "合成装备类型1兵法2神石", tType = "")
	private int forgeType;
	
	@JsonElement(name = "锻造道具名称", tType = "")
	private String cehuakan;
	
	/**
	 * Per the column, 1 means the material must be in the bag and 2 means it must be worn.
	 */
	@JsonElement(name = "道具所在位置1在包里2在身上", tType = "")
	private int itemLocation;
	
	@JsonElement(name = "锻造道具ID", tType = "")
	private int[] item;
	
	
	/**
	 * This code list differs from the coin-exchange cost column at code 1, which means points
	 * here, and it adds code 9 for experience.
	 */
	@JsonElement(name="消耗货币1积分2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验", tType = "")
	private int[] cost;

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getItemId() {
		return itemId;
	}

	public int getForgeType() {
		return forgeType;
	}

	public String getCehuakan() {
		return cehuakan;
	}

	public int getItemLocation() {
		return itemLocation;
	}

	public int[] getItem() {
		return item;
	}

	public int[] getCost() {
		return cost;
	}

	
	
	

}
