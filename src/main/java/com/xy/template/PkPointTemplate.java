/*
 * Holds PK settings: points added per kill, the decrease interval, the cap, the yellow and red
 * name thresholds, drop rates for white, yellow and red names, and the gray name timeout. The
 * class only stores these ints and returns them, with no checks between them.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class PkPointTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	/**
	 * The label says this is added to the killer's good-evil value.
	 */
	@JsonElement(name = "杀人增加善恶值", tType = "")
	private int killerPkPoint;
	/**
	 * The label gives this value in milliseconds.
	 */
	@JsonElement(name = "善恶值减少值（毫秒）", tType = "")
	private int pkPointDecrease;
	@JsonElement(name = "善恶值最大值", tType = "")
	private int maxPkPoint;
	/**
	 * The value at which a name turns yellow; redPkPoint is the red one.
	 */
	@JsonElement(name = "黄名善恶值", tType = "")
	private int yellowPkPoint;
	@JsonElement(name = "红名善恶值", tType = "")
	private int redPkPoint;
	/**
	 * Each name colour has two rates: one for worn items and one for the bag.
	 */
	@JsonElement(name = "白名身上掉率", tType = "")
	private int whiteDrop;
	@JsonElement(name = "白名背包掉率", tType = "")
	private int whiteBagDrop;
	@JsonElement(name = "黄名身上掉率", tType = "")
	private int yellowDrop;
	@JsonElement(name = "黄名背包掉率", tType = "")
	private int yellowBagDrop;
	@JsonElement(name = "红名身上掉率", tType = "")
	private int redDrop;
	@JsonElement(name = "红名背包掉率", tType = "")
	private int redBagDrop;
	/**
	 * Milliseconds until a gray name clears by itself.
	 */
	@JsonElement(name = "灰名自动消失时间（毫秒）", tType = "")
	private int grayClearTime;

	@Override
	public int getId() {
		return id;
	}

	public int getKillerPkPoint() {
		return killerPkPoint;
	}

	public int getPkPointDecrease() {
		return pkPointDecrease;
	}

	public int getMaxPkPoint() {
		return maxPkPoint;
	}

	public int getYellowPkPoint() {
		return yellowPkPoint;
	}

	public int getRedPkPoint() {
		return redPkPoint;
	}

	public int getWhiteDrop() {
		return whiteDrop;
	}

	public int getWhiteBagDrop() {
		return whiteBagDrop;
	}

	public int getYellowDrop() {
		return yellowDrop;
	}

	public int getYellowBagDrop() {
		return yellowBagDrop;
	}

	public int getRedDrop() {
		return redDrop;
	}

	public int getRedBagDrop() {
		return redBagDrop;
	}

	public int getGrayClearTime() {
		return grayClearTime;
	}

}
