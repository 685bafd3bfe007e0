/*
 * Describes one teleport point: target map, trigger type, location, entry limits, arrival and
 * re-login positions, and the minimap name.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//传送表
public class TeleportationTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "传送目标地图", tType = "")
	private int targetMap;
	@JsonElement(name = "所属类型1坐标点传送2npc传送3gm命令传送4活动传送5数值不足时传送6活动时间到时", tType = "")
	private int teleportationType;
	/**
	 * Per its source key, locationMap, locationCoordinate and radii apply only when
	 * teleportationType is 1, and npcId only when it is 2.
	 */
	@JsonElement(name = "所在地图只有为所属类型为1时使用", tType = "")
	private int locationMap;
	@JsonElement(name = "传送点坐标只有为所属类型为1时使用", tType = "")
	private int[] locationCoordinate;
	@JsonElement(name = "传送点半径只有为所属类型为1时使用", tType = "")
	private int radii;
	@JsonElement(name = "npcId只有为所属类型为2时使用", tType = "")
	private int npcId;
	/**
	 * A two-level array; its source key lists limit kinds 1 to 7, such as level, currency cost and
	 * vip.
	 */
	@JsonElement(name = "限制等级1限制等级2消耗货币3限制道具4消耗道具5限制vip6限制活动7限定行会进入", tType = "")
	private int[][] teleportationLimit;
	@JsonElement(name = "地图出生坐标通过传送卷轴或者npc传送进入后的坐标", tType = "")
	private int[] bornCoordinate;
	/**
	 * The source key uses -1 for both reEntry and reEntryPos to mean logging back in where the
	 * player left.
	 */
	@JsonElement(name = "下线后再次登录场景-1为原地登录", tType = "")
	private int reEntry;
	@JsonElement(name = "下线后再次登录坐标-1为原地登录", tType = "")
	private int[] reEntryPos;
	@JsonElement(name = "传送点名称小地图上使用", tType = "")
	private String name;
	
	@Override
	public int getId() {
		return id;
	}
	public int getTargetMap() {
		return targetMap;
	}
	public int getTeleportationType() {
		return teleportationType;
	}
	public int getLocationMap() {
		return locationMap;
	}
	public int[] getLocationCoordinate() {
		return locationCoordinate;
	}
	public int getRadii() {
		return radii;
	}
	public int getNpcId() {
		return npcId;
	}
	public int[][] getTeleportationLimit() {
		return teleportationLimit;
	}
	public int[] getBornCoordinate() {
		return bornCoordinate;
	}
	public int getReEntry() {
		return reEntry;
	}
	public int[] getReEntryPos() {
		return reEntryPos;
	}
	public String getName() {
		return name;
	}
	
}
