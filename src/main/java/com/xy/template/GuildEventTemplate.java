/*
 * Read-only guild event row holding an id, the event type text in name, a parameter-type number in
 * valueNum and a description, each bound by its @JsonElement label.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class GuildEventTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="事件类型",tType="")
	private String name;
	@JsonElement(name="参数类型",tType="")
	private int valueNum;
	@JsonElement(name="事件描述",tType="")
	private String desc;
	
	@Override
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getValueNum() {
		return valueNum;
	}
	
	public String getDesc() {
		return desc;
	}

}
