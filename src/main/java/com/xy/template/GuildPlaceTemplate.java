/*
 * Read-only guild position row: a position name and rank order, a set of permission flags, and a
 * cap on how many members may hold the position, each field bound to a Chinese @JsonElement label.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class GuildPlaceTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="职位名称",tType="")
	private String placeName;
	@JsonElement(name="职位高低顺位",tType="")
	private int placeLevel;
	/**
	 * The labels phrase these six fields as yes/no questions (can recruit, can approve
	 * applications, can dismiss members, can change positions, can edit the notice, can transfer
	 * leadership), but they are stored as int rather than boolean.
	 */
	@JsonElement(name="是否可招募玩家",tType="")
	private int recruitPlayer;
	@JsonElement(name="是否可通过申请",tType="")
	private int byApplication;
	@JsonElement(name="是否可开除成员",tType="")
	private int dissMember;
	@JsonElement(name="是否可改变职位",tType="")
	private int changePlace;
	@JsonElement(name="是否可修改公告",tType="")
	private int updateProcla;
	@JsonElement(name="是否可转让帮主",tType="")
	private int transferPresident;
	@JsonElement(name="职位最大数量",tType="")
	private int placeNum;
	
	@Override
	public int getId() {
		return id;
	}
	
	public String getPlaceName() {
		return placeName;
	}
	
	public int getPlaceLevel() {
		return placeLevel;
	}
	
	public int getRecruitPlayer() {
		return recruitPlayer;
	}
	
	public int getByApplication() {
		return byApplication;
	}
	
	public int getDissMember() {
		return dissMember;
	}
	
	public int getChangePlace() {
		return changePlace;
	}
	
	public int getUpdateProcla() {
		return updateProcla;
	}
	
	public int getTransferPresident() {
		return transferPresident;
	}
	
	public int getPlaceNum() {
		return placeNum;
	}

}
