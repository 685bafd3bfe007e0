/*
 * Describes how one kind of chat word is shown: a type code, a display color, and an int flag for
 * whether it can be clicked.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ChatWordTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "类型", tType = "")
	private int type;
	
	@JsonElement(name = "显示颜色", tType = "")
	private String color;
	
	@JsonElement(name = "是否可以被点击", tType = "")
	private int canHit;

	@Override
	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	public int getCanHit() {
		return canHit;
	}
	
	
}
