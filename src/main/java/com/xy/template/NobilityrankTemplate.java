/*
 * Holds one rank title entry: the prestige ranking it covers, the title name, buff ids that give
 * its attributes, and panel text.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class NobilityrankTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "声望排名", tType = "")
	private int rank;
	@JsonElement(name = "官位名称", tType = "")
	private String name;
	/**
	 * The label says buff ids go here, so each element is one buff id.
	 */
	@JsonElement(name = "官位属性填入buffid", tType = "")
	private int[] prop;
	@JsonElement(name = "面板文字", tType = "")
	private String desc;

	@Override
	public int getId() {
		return id;
	}

	public int getRank() {
		return rank;
	}

	public String getName() {
		return name;
	}

	public int[] getProp() {
		return prop;
	}

	public String getDesc() {
		return desc;
	}

}
