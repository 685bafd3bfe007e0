/*
 * Maps a text row to an id, a button label and a body text, and returns each exactly as loaded.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ActivityWordTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "按钮", tType = "")
	private String name;
	
	@JsonElement(name = "内容文字", tType = "")
	private String desc;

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
	
	
}
