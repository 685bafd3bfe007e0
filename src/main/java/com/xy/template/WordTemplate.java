/*
 * Maps a numeric id to a piece of text content, each field bound to its source key.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class WordTemplate extends JsonTemplate {

	@JsonElement(name="id", tType = "")
	private int id;
	@JsonElement(name="文字内容", tType = "")
	private String desc;
	
	@Override
	public int getId() {
		return id;
	}
	public String getDesc() {
		return desc;
	}
	
}
