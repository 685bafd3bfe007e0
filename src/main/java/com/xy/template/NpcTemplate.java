/*
 * Holds one NPC entry: name, map, facing, position, dialogue, bound function and sub-functions,
 * event ids, model, collision shape and button text. Nothing here writes the fields, so an unset
 * one stays 0, 0.0f or null. Getters return arrays without copying, so callers share them.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class NpcTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "npc名称", tType = "")
	private String name;
	@JsonElement(name = "npc所在区域", tType = "")
	private int mapId;
	@JsonElement(name = "npc朝向", tType = "")
	private int angle;
	/**
	 * The label gives the NPC position; the getter keeps the field name as getPoison.
	 */
	@JsonElement(name = "npc位置", tType = "")
	private float[] poison;
	@JsonElement(name = "npc对话", tType = "")
	private String dialogue;
	/**
	 * The label names the function bound to the NPC; subFunction lists its sub-functions.
	 */
	@JsonElement(name = "npc绑定功能", tType = "")
	private int function;
	@JsonElement(name = "npc绑定功能子功能", tType = "")
	private int[] subFunction;
	@JsonElement(name = "事件id", tType = "")
	private int[] eventId;
	@JsonElement(name = "模型", tType = "")
	private int model;
	/**
	 * Three elements [x,y,z] per the label, as in MonsterattTemplate.
	 */
	@JsonElement(name = "碰撞中心[x,y,z]", tType = "")
	private float[] capsulecenter;
	@JsonElement(name = "碰撞高度", tType = "")
	private float capsuleheight;
	@JsonElement(name = "模型半径", tType = "")
	private float modelradius;
	/**
	 * The label reads button text and colour value for teleport NPCs.
	 */
	@JsonElement(name = "传送类NPC按钮文字与颜色值", tType = "")

	private String buttontext;

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMapId() {
		return mapId;
	}

	public int getAngle() {
		return angle;
	}

	public float[] getPoison() {
		return poison;
	}

	public String getDialogue() {
		return dialogue;
	}

	public int getFunction() {
		return function;
	}

	public int[] getSubFunction() {
		return subFunction;
	}

	public int[] getEventId() {
		return eventId;
	}

	public int getModel() {
		return model;
	}

	public float[] getCapsulecenter() {
		return capsulecenter;
	}

	public float getCapsuleheight() {
		return capsuleheight;
	}

	public float getModelradius() {
		return modelradius;
	}

	public String getButtontext() {
		return buttontext;
	}

}
