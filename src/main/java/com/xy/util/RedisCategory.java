/*
 * Names keys for a Redis store and keeps a shared concurrent map seeded once when the class loads.
 */
package com.xy.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 开头字符与 redis 取值相关，不要改动
 *
 */
public class RedisCategory {
	public static final String PK_VALUE = "pkvalue";

	/**
	 * 服务器保存升级活动的map
	 */
	public static final String LEVELUP_ACTIVITY_REWARD = "levelupactivityreward";

	/**
	 * 沙巴克战期间
	 */
	public static final String SHABOKKING = "shabokking";

	public static final String SHABOKENDTIME = "shabokendtime";

	/**
	 * 全局的map
	 */
	public final static ConcurrentHashMap<String,String> globalCategory = new ConcurrentHashMap<>();

	static{
		// Only PK_VALUE is seeded; it maps to itself.
		globalCategory.put(PK_VALUE, PK_VALUE);
	}

}
