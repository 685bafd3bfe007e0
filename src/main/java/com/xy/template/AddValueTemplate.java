/*
 * Links a type id, read from the type-id column rather than one named id, to a two-dimensional
 * attribute table. The getter returns that same array.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class AddValueTemplate extends JsonTemplate{

	@JsonElement(name = "类型id", tType = "")
	private int id;
	
	@JsonElement(name = "属性", tType = "")
	private int[][] addValue;

	@Override
	public int getId() {
		return id;
	}

	public int[][] getAddValue() {
		return addValue;
	}
	
	
}
