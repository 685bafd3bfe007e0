/*
 * Integer codes 1 to 10 naming a player value: experience gain and total, level, gold, diamonds,
 * trial points, instance points and their maximum, sweep count and ranked-match score. Each value
 * is distinct.
 */
package com.xy;

public class NotifyCode 
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 提示经验增加 
	 */
	public static final int EXP_CHANGE = 1;
	
	/**
	 * 经验
	 */
	public static final int EXP = 2;
	
	/**
	 * 等级
	 */
	public static final int LEVEL = 3;
	
	/**
	 * 金币
	 */
	public static final int MONEY = 4;
	
	/**
	 * 钻石
	 */
	public static final int DIAMOND = 5;
	
	/**
	 * 试炼积分 
	 */
	public static final int SKILLPOINT = 6;
	
	/**
	 * 副本积分 
	 */
	public static final int INSTANCEPOINT = 7;
	
	/**
	 * 扫荡点数 
	 */
	public static final int SWEEPCOUNT = 8;
	
	/**
	 * 排名赛积分
	 */
	public static final int MATCHSCORE = 9;
	
	/**
	 * 副本积分最大值 
	 */
	public static final int INSTANCEMAXPOINT = 10;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
}
