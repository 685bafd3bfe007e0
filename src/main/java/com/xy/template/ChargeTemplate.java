/*
 * Holds one recharge option, keyed by chargeID from the recharge-ID column rather than an id
 * field. It has the amount paid, the value granted, a two-dimensional bonus table, VIP points and
 * a background picture.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ChargeTemplate extends JsonTemplate{

	@JsonElement(name = "充值ID", tType = "")
	private int chargeID;
	
	@JsonElement(name = "金额", tType = "")
	private int money;
	
	/**
	 * Value granted for the purchase, separate from money, which holds the amount paid.
	 */
	@JsonElement(name = "充值数值", tType = "")
	private int chargevalue;
	
	/**
	 * A bonus table of rows, so one option can grant several bonus entries.
	 */
	@JsonElement(name = "赠送数值", tType = "")
	private int[][] bonus;
	
	@JsonElement(name = "VIP点数", tType = "")
	private int VIPpoint;
	
	@JsonElement(name = "背景图片", tType = "")
	private String picture;

	public int getChargeID() {
		return chargeID;
	}

	public int getMoney() {
		return money;
	}

	public int getChargevalue() {
		return chargevalue;
	}

	public int[][] getBonus() {
		return bonus;
	}

	public int getVIPpoint() {
		return VIPpoint;
	}

	public String getPicture() {
		return picture;
	}

	

	

	
}
