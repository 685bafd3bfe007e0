/*
 * Holds one buff definition. It covers identity and visuals (name, animation, icon, color, effect
 * position), timing (duration and the interval between effect ticks), and the effect's type code,
 * value and target. It also holds rules for removing the buff on death or revival. The text fields
 * control the shown label, its position and its scale. Two arrays hold the duration and effect
 * values that attributes change. Every getter returns its field unchanged, and array getters
 * return the stored array itself.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class BuffTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "buff名称", tType = "")
	private String name;
	
	@JsonElement(name = "buff动画", tType = "")
	private String animation;
	
	@JsonElement(name = "持续时间", tType = "")
	private int time;
	
	@JsonElement(name = "buff效果类型", tType = "")
	private int buffType;
	
	@JsonElement(name = "buff效果数值", tType = "")
	private int buffValue;
	
	/**
	 * Interval between repeated applications of the effect, separate from the total duration in
	 * time.
	 */
	@JsonElement(name = "间隔生效时间", tType = "")
	private int interval;
	
	@JsonElement(name = "针对目标", tType = "")
	private int targetType;
	
	/**
	 * Coordinates for the effect animation. bufferPosion holds a separate set for the label text.
	 */
	@JsonElement(name = "特效位置坐标", tType = "")
	private int[] position;
	
	@JsonElement(name = "buff展示文字", tType = "")
	private String bufferName;
	
	@JsonElement(name = "文字位置坐标", tType = "")
	private int[] bufferPosion;
	
	/**
	 * The only float field here, so the label scale can be fractional.
	 */
	@JsonElement(name = "文字缩放", tType = "")
	private float bufferSize;
	
	@JsonElement(name = "变色", tType = "")
	private String color;
	
	/**
	 * Duration values that depend on attributes, per the column. Their pairing with attribute
	 * codes is left to callers.
	 */
	@JsonElement(name = "受属性影响的持续时间", tType = "")
	private int[] propTime;
	
	/**
	 * Effect values that depend on attributes, kept apart from the fixed buffValue.
	 */
	@JsonElement(name = "受属性影响的buff效果", tType = "")
	private int[] propRate;
	
	@JsonElement(name = "buff图标", tType = "")
	private String buffPic;
	
	/**
	 * Flag for whether death removes the buff. resurgentremove is the matching flag for revival.
	 */
	@JsonElement(name = "死亡移除", tType = "")
	private int deadremove; 
	
	@JsonElement(name = "复活移除", tType = "")
	private int resurgentremove;
	
	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAnimation() {
		return animation;
	}

	public int getTime() {
		return time;
	}

	public int getBuffType() {
		return buffType;
	}

	public int getBuffValue() {
		return buffValue;
	}

	public int getInterval() {
		return interval;
	}

	public int getTargetType() {
		return targetType;
	}

	public int[] getPosition() {
		return position;
	}

	public String getBufferName() {
		return bufferName;
	}

	public int[] getBufferPosion() {
		return bufferPosion;
	}

	public float getBufferSize() {
		return bufferSize;
	}

	public String getColor() {
		return color;
	}

	public int[] getPropTime() {
		return propTime;
	}

	public int[] getPropRate() {
		return propRate;
	}

	public String getBuffPic() {
		return buffPic;
	}

	public int getDeadremove() {
		return deadremove;
	}

	public int getResurgentremove() {
		return resurgentremove;
	}

	
	
	
}
