package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * Defines one currency exchange: tip and button texts, a cost pair, and the id of the reward it
 * grants. Every getter returns its field unchanged.
 */
public class CoinexchangeTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;

	@JsonElement(name = "提示文字", tType = "")
	private String tipsWord;
	
	/**
	 * Laid out as currency type#amount. For example, {4, 1000} costs 1000 of currency code 4,
	 * which the heading lists as gold coins.
	 */
	@JsonElement(name = "消耗货币1充值元宝2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值货币类型#货币数量", tType = "")
	private int[] cost;
	
	@JsonElement(name = "按钮文字", tType = "")
	private String buttonWord;
	
	@JsonElement(name = "奖励id", tType = "")
	private int reward;

	@Override
	public int getId() {
		return id;
	}

	public String getTipsWord() {
		return tipsWord;
	}

	public int[] getCost() {
		return cost;
	}

	public String getButtonWord() {
		return buttonWord;
	}

	public int getReward() {
		return reward;
	}
	
	
	
}
