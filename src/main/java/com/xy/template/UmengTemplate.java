/*
 * Holds one Umeng tracking point: id, name, description and isfirst flag, each bound to a source
 * key.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//友盟数据埋点
public class UmengTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "name", tType = "")
	private String name;
	@JsonElement(name = "desc", tType = "")
	private String desc;
	/**
	 * The source key marks 1 as yes and 0 as no.
	 */
	@JsonElement(name = "isfirst1是0否", tType = "")
	private int isfirst;
	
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
	public int getIsfirst() {
		return isfirst;
	}
	
}
