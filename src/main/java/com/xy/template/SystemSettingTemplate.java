/*
 * Holds one system setting: a key title, its value kept as a string, a description, two strings
 * naming the target type, and an int array list, each bound to a source key and returned by a
 * getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//系统设置
public class SystemSettingTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "类型标题", tType = "")
	private String key;
	/**
	 * Kept as raw text; no parsing happens in this class.
	 */
	@JsonElement(name = "具体值", tType = "")
	private String values;
	@JsonElement(name = "说明文字", tType = "")
	private String desc;
	
	@JsonElement(name = "目标类型", tType = "")
	private String type;
	@JsonElement(name = "目标字符串类型", tType = "")
	private String clasz;
	@JsonElement(name = "", tType = "")
	private int[] itemlist;
	
	@Override
	public int getId() {
		return id;
	}
	public String getKey() {
		return key;
	}
	public String getValues() {
		return values;
	}
	public String getDesc() {
		return desc;
	}
	public String getType() {
		return type;
	}
	public String getClasz() {
		return clasz;
	}
	public int[] getItemlist() {
		return itemlist;
	}
	
}
