/*
 * Holds one shop goods row as read-only data: each private field carries a @JsonElement whose name
 * is its Chinese column label, and the class exposes only getters. No code here assigns the
 * fields, so they are filled from outside and otherwise keep the Java defaults of 0 or null.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class GoodTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="道具名称",tType="")
	private String name;
	@JsonElement(name="道具描述",tType="")
	private String desc;
	@JsonElement(name="道具id",tType="")
	private int itemId;
	/**
	 * Per the label, price uses currency codes 1 recharge yuanbao, 2 yuanbao, 3 bound yuanbao, 4
	 * gold, 5 silver, 6 diamond, 7 prestige, 8 realm value and 9 experience.
	 */
	@JsonElement(name="道具价格1充值元宝2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验",tType="")
	private int[] price;
	@JsonElement(name="开始出售时间",tType="")
	private String sellBeginTime;
	@JsonElement(name="结束出售时间",tType="")
	private String sellEndTime;
	@JsonElement(name="限购类型0始终存在1每天刷新2每周刷新3每月刷新4定时刷新",tType="")
	private int sellType;
	@JsonElement(name="总限购数量",tType="")
	private int sellNum;
	@JsonElement(name="展示类型0npc商店1装饰2补给3强化4好友5限量6奇珍",tType="")
	private int type;
	@JsonElement(name="出售商店1商城2npc商店",tType="")
	private int shop;
	@JsonElement(name="单组包含数量",tType="")
	private int bundlecontain;
	
	@Override
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int getItemId() {
		return itemId;
	}
	
	public int[] getPrice() {
		return price;
	}
	public String getSellBeginTime() {
		return sellBeginTime;
	}
	
	public String getSellEndTime() {
		return sellEndTime;
	}
	
	public int getSellType() {
		return sellType;
	}
	
	public int getSellNum() {
		return sellNum;
	}
	
	public int getType() {
		return type;
	}
	
	public int getShop() {
		return shop;
	}
	
	public int getBundlecontain() {
		return bundlecontain;
	}

}
