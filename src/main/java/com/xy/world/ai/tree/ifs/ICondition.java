package com.xy.world.ai.tree.ifs;

/**
 * 行为结点 条件
 */
public interface ICondition extends IBehaviour
{
	/**
	 * 获取条件的取反结果
	 */
	public boolean isNegation();
	
	/**
	 * 设置条件的取反结果
	 */
	public void setNegation(boolean negation);
}
