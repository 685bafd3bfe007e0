/*
 * Describes one suit entry: its id, name, member equipment id, the piece count that activates its
 * bonus, a maximum property count, and the effect fields, all bound to source keys by @JsonElement
 * and read through plain getters.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

// 套装取值
public class SuitTemplate extends JsonTemplate {

	@JsonElement(name="id", tType = "")
	private int id;
	@JsonElement(name="套装名称", tType = "")
	private String name;
	@JsonElement(name="套装内装备id", tType = "")
	private int equipId;
	@JsonElement(name="属性激活数量", tType = "")
	private int suitNum;
	@JsonElement(name="属性最大数量", tType = "")
	private int suitProbMax;
	@JsonElement(name="套装效果类型", tType = "")
	private int[] attribute1;
	@JsonElement(name="套装效果数值", tType = "")
	private int attribute2;
	@JsonElement(name="套装效果数值", tType = "")
	private int attribute3;
	@JsonElement(name="套装效果数值", tType = "")
	private int attribute4;
	@JsonElement(name="套装效果数值", tType = "")
	private int attribute5;
	
	@Override
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getEquipId() {
		return equipId;
	}
	public int getSuitNum() {
		return suitNum;
	}
	public int getSuitProbMax() {
		return suitProbMax;
	}
	/**
	 * Returns the stored array reference, so a caller's edits change this template's data.
	 */
	public int[] getAttribute1() {
		return attribute1;
	}
	public int getAttribute2() {
		return attribute2;
	}
	public int getAttribute3() {
		return attribute3;
	}
	public int getAttribute4() {
		return attribute4;
	}
	public int getAttribute5() {
		return attribute5;
	}
	
	
}
