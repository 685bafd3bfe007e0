/*
 * Holds one entry of a naming table: a serial-number id and a name, each bound to its source key.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//取名模板
public class SuinameTemplate extends JsonTemplate{
	@JsonElement(name = "序列号", tType = "")
	private int id;
	@JsonElement(name = "名字", tType = "")
	private String name;
	@Override
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
}
