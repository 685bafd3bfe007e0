/*
 * Holds one map's configuration record in the same shape as the skill template: private fields
 * tagged with JsonElement labels, exposed only through getters. getId overrides the JsonTemplate
 * accessor and returns the field under the "id" label. Coordinates, sizes and effect positions are
 * raw int or float arrays returned without copying, so a caller's write changes the template
 * itself. Fields that are never filled read as Java defaults.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MapTemplate extends JsonTemplate {
	/**
	 * 地图id
	 */
	@JsonElement(name = "id", tType = "")
	private int id;
	
	/**
	 * 地图名称
	 */
	@JsonElement(name = "地图名称", tType = "")
	private String name;
	
	/**
	 * 地图图片
	 */
	@JsonElement(name = "地图图片", tType = "")
	private String mapPic;
	
	/**
	 * 地图类型1城镇地图2打怪地图3副本地图4泡点地图5公会战地图
	 */
	@JsonElement(name = "地图类型1城镇地图2打怪地图3副本地图4泡点地图5公会战地图", tType = "")
	private int mapType;

	/**
	 * 死亡复活场景id
	 */
	@JsonElement(name = "死亡复活场景id", tType = "")
	private int reviveMapId;
	
	/**
	 * 死亡复活坐标
	 */
	@JsonElement(name = "死亡复活坐标", tType = "")
	private int[] reviveCoordinate;
	
	/**
	 * 程序用场景名称
	 */
	@JsonElement(name = "程序用场景名称", tType = "")
	private String scene;
	
	/**
	 * 对应传送id
	 */
	@JsonElement(name = "对应传送id", tType = "")
	private int teleportationId;
	
	/**
	 * 随机传送坐标
	 */
	@JsonElement(name = "随机传送坐标", tType = "")
	private int[] randomTeleportation;
	
	/**
	 * 地图中心点坐标
	 */
	@JsonElement(name = "地图中心点坐标", tType = "")
	private int[] mapCenter;
	
	/**
	 * 地图宽和长
	 */
	@JsonElement(name = "地图宽和长", tType = "")
	private int[] size;
	
	/**
	 * 小地图图片名称
	 */
	@JsonElement(name = "小地图图片名称", tType = "")
	private String smallMapName;
	
	/**
	 * 地图缩放比例
	 */
	@JsonElement(name = "地图缩放比例", tType = "")
	private float zoom;
	
	/**
	 * 是否产生pk值0不产生1产生
	 */
	@JsonElement(name = "是否产生pk值0不产生1产生", tType = "")
	private int isPkPoint;
	
	/**
	 * 安全区特效坐标
	 */
	@JsonElement(name = "安全区特效坐标", tType = "")
	private float[][] safeArea;
	
	/**
	 * 地图路径
	 */
	@JsonElement(name = "地图路径", tType = "")
	private String mappath;
	
	/**
	 * 地图块数量
	 */
	@JsonElement(name = "地图块数量", tType = "")
	private int mapcount;
	
	/**
	 * 横排数量
	 */
	@JsonElement(name = "横排数量", tType = "")
	private int rawcount;
	
	/**
	 * 竖排数量
	 */
	@JsonElement(name = "竖排数量", tType = "")
	private int colcount;
	
	/**
	 * 对应的碰撞表名
	 */
	@JsonElement(name = "对应的碰撞表名", tType = "")
	private String collisionclassname;
	
	/**
	 *自动战斗默认开启的战斗力 
	 */
	@JsonElement(name = "自动战斗默认开启的战斗力", tType = "")
	private int autofightCapa;
	
	/**
	 * 安全区特效
	 */
	@JsonElement(name = "安全区特效", tType = "")
	private int safeEffect;
	
	/**
	 * 地图其他特效模型ID
	 */
	@JsonElement(name = "地图其他特效模型ID", tType = "")
	private int[] modelID;
	
	/**
	 * 地图特效坐标
	 */
	@JsonElement(name = "地图特效坐标", tType = "")
	private float[][] mapeffectpos;
	
	/**
	 * 场景对应NPC
	 */
	@JsonElement(name = "场景对应NPC", tType = "")
	private int[] mapnpc;


	

	@Override
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getMapPic() {
		return mapPic;
	}

	/**
	 * Map type codes: 1 town, 2 monster hunting, 3 dungeon, 4 idle-point map, 5 guild war.
	 */
	public int getMapType() {
		return mapType;
	}

	/**
	 * Map the player revives in after death; the revive coordinates come from getReviveCoordinate.
	 */
	public int getReviveMapId() {
		return reviveMapId;
	}

	public int[] getReviveCoordinate() {
		return reviveCoordinate;
	}

	public String getScene() {
		return scene;
	}

	public int getTeleportationId() {
		return teleportationId;
	}

	public int[] getRandomTeleportation() {
		return randomTeleportation;
	}

	public int[] getMapCenter() {
		return mapCenter;
	}

	/**
	 * Width and then length, in that order, per the label.
	 */
	public int[] getSize() {
		return size;
	}

	public String getSmallMapName() {
		return smallMapName;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * 0 means killing here produces no PK value; 1 means it does.
	 */
	public int getIsPkPoint() {
		return isPkPoint;
	}

	/**
	 * Safe-zone effect coordinates as rows of floats. The row layout is not checked here.
	 */
	public float[][] getSafeArea() {
		return safeArea;
	}

	public String getMappath() {
		return mappath;
	}

	/**
	 * Tile count, horizontal count (getRawcount) and vertical count (getColcount) are stored as
	 * independent values.
	 */
	public int getMapcount() {
		return mapcount;
	}

	public int getRawcount() {
		return rawcount;
	}

	public int getColcount() {
		return colcount;
	}

	public String getCollisionclassname() {
		return collisionclassname;
	}

	public int getAutofightCapa() {
		return autofightCapa;
	}

	public int getSafeEffect() {
		return safeEffect;
	}

	/**
	 * Other effect model IDs for the map; their positions come from getMapeffectpos.
	 */
	public int[] getModelID() {
		return modelID;
	}

	public float[][] getMapeffectpos() {
		return mapeffectpos;
	}

	public int[] getMapnpc() {
		return mapnpc;
	}


	
}
