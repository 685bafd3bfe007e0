/*
 * Read-only row mapping one job id to the array of skills that job may learn, as labelled in
 * @JsonElement.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MagicPlaceTemplate extends JsonTemplate {
	@JsonElement(name="id",tType="")
	private int id;
	@JsonElement(name="职业id",tType="")
	private int job;
	@JsonElement(name="可学习技能",tType="")
	private int[] magicStudy;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getJob() {
		return job;
	}
	
	public int[] getMagicStudy() {
		return magicStudy;
	}

}
