/*
 * Read-only guild creation settings row, with one field per @JsonElement-labelled column, read
 * through plain getters.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class GuildBaseTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	/**
	 * The label codes the creation cost currencies 1 recharge yuanbao through 9 experience, the
	 * same scale as the shop prices.
	 */
	@JsonElement(name="创建费用1充值元宝2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验",tType="")
	private int[] cost;
	@JsonElement(name="创建使用道具id",tType="")
	private int creatItemId;
	@JsonElement(name="creatItemNum",tType="")
	private int creatItemNum;
	@JsonElement(name="帮派限定人数",tType="")
	private int memberNum;
	/**
	 * The label gives guildName as the character count of the guild name, an int, not the name
	 * text; guildAnnou is likewise the announcement's character count.
	 */
	@JsonElement(name="帮派名称字数",tType="")
	private int guildName;
	@JsonElement(name="帮派公告字数",tType="")
	private int guildAnnou;
	@JsonElement(name="创建等级",tType="")
	private int creatLv;
	@JsonElement(name="加入等级",tType="")
	private int joinLv;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int[] getCost() {
		return cost;
	}
	
	public int getCreatItemId() {
		return creatItemId;
	}
	
	public int getCreatItemNum() {
		return creatItemNum;
	}
	
	public int getMemberNum() {
		return memberNum;
	}
	
	public int getGuildName() {
		return guildName;
	}
	
	public int getGuildAnnou() {
		return guildAnnou;
	}
	
	public int getCreatLv() {
		return creatLv;
	}
	
	public int getJoinLv() {
		return joinLv;
	}

}
