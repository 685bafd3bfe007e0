/*
 * Describes one attack mode: its name, the set of target codes it may hit, a single preferred
 * target code, and a flag for whether attacks add good-evil points.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class AttackModeTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "对战模式", tType = "")
	private String type;
	
	@JsonElement(name = "可以攻击对象", tType = "")
	private int[] canTarget;
	
	@JsonElement(name = "优先攻击对象", tType = "")
	private int firstTarget;
	
	/**
	 * Despite its name, this holds the column asking whether the good-evil value increases, stored
	 * as an int.
	 */
	@JsonElement(name = "是否增加善恶值", tType = "")
	private int pkPoint;

	@Override
	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int[] getCanTarget() {
		return canTarget;
	}

	public int getFirstTarget() {
		return firstTarget;
	}

	public int getPkPoint() {
		return pkPoint;
	}

	
	
	
}
