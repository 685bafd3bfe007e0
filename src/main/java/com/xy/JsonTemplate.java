/*
 * Holds an integer template id, marked for output as id through JsonElement, orders templates by
 * that id and prints the class name with it.
 */
package com.xy;

public class JsonTemplate extends JsonData implements Comparable<Object> {
	
	/**
	 * 模板ID
	 */
	@JsonElement(name="id", tType="")
	private int id;
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public int compareTo(Object obj)
	{
		// This template is ordered before null or any object that is not a JsonTemplate.
		if (obj == null || obj instanceof JsonTemplate == false)
		{
			return -1;
		}
		JsonTemplate oo = (JsonTemplate)obj;
		if (id < oo.id)
		{
			return -1;
		}
		if (id == oo.id)
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * 格式化
	 */
	@Override
	public String toString()
	{
		return getClass().getName() + " : " + String.valueOf(id);
	}


	/**
	 * 是否变化了 
	 */
	public boolean changed(JsonTemplate obj)
	{
		return equals(obj) == false;
	}
}
