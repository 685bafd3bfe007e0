/*
 * Holds one monster spawn entry: which attribute record to use, the map, spawn points, facing,
 * refresh timing and condition, and display tweaks. The fields are read through plain getters,
 * with getId overriding JsonTemplate.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MonsterbornTemplate extends JsonTemplate {
	@JsonElement(name = "怪物id", tType = "")
	private int id;

	/**
	 * The label says this matches the info id of the monster attribute record.
	 */
	@JsonElement(name = "怪物infoId(对应怪物属性infoID)", tType = "")
	private int monsterInfoId;
	@JsonElement(name = "地图id", tType = "")
	private int mapId;
	/**
	 * Each inner array is one (x,y,z) point per the label, so several points can be listed.
	 */
	@JsonElement(name = "坐标点（x,y,z）", tType = "")
	private int[][] pos;
	@JsonElement(name = "角度（y）", tType = "")
	private int angle;

	/**
	 * Milliseconds between refreshes; 0 means the monster does not refresh.
	 */
	@JsonElement(name = "刷新间隔时间0不刷新以毫秒为单位", tType = "")
	private int refreshTime;

	/**
	 * The label codes: 0 present from the start, 1 appears after a given monster id dies, 2
	 * appears a set time after the map is created.
	 */
	@JsonElement(name = "刷新条件0初始即存在1|怪物Id：某怪物死亡后出现2|时间：地图创建一定时间后刷新", tType = "")
	private int refreshCond;
	@JsonElement(name = "怪物气泡", tType = "")
	private int monsterDio;
	@JsonElement(name = "模型缩放", tType = "")
	private float modelZoom;
	@JsonElement(name = "血条缩放", tType = "")
	private float hpZoom;
	/**
	 * A String: 0 for no colour change, otherwise an RGB value.
	 */
	@JsonElement(name = "模型变色0不变色填入rgb值", tType = "")
	private String modelCor;

	@Override
	public int getId() {
		return id;
	}

	public int getMonsterInfoId() {
		return monsterInfoId;
	}

	public int getMapId() {
		return mapId;
	}

	public int[][] getPos() {
		return pos;
	}

	public int getAngle() {
		return angle;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public int getRefreshCond() {
		return refreshCond;
	}

	public int getMonsterDio() {
		return monsterDio;
	}

	public float getModelZoom() {
		return modelZoom;
	}

	public float getHpZoom() {
		return hpZoom;
	}

	public String getModelCor() {
		return modelCor;
	}

}
