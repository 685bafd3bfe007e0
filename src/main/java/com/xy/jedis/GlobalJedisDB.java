/*
 * Builds Redis keys under the partition key root, except for global categories which stay
 * unprefixed, and finds or deletes keys by prefix using KEYS. deleteSubCatagory removes its
 * matches in one DEL, deleteAllPartionKeys with one DEL per key.
 */
package com.xy.jedis;

import com.xy.util.RedisCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jif.jedis.JedisDB;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class GlobalJedisDB extends JedisDB {
	public GlobalJedisDB(Jedis jedis, JedisPool sourcePool, String keyRoot) {
		super(jedis, sourcePool, keyRoot);
	}

	public GlobalJedisDB(Jedis jedis, String keyRoot) {
		super(jedis, keyRoot);
	}

	/**
	 * With keyRoot "s1", category "rank" and id "7" give "s1:rank:7", or "rank:7" when "rank" is a
	 * global category; a null category returns the id unchanged.
	 */
	protected String getStandardKey(String categoryName, String id) {
		if (categoryName != null) {
			// global categories are not prefixed with the partition key root
			if(RedisCategory.globalCategory.containsKey(categoryName)){
				return categoryName + ":" + id;
			}
			return keyRoot + ":" + categoryName
					+ ":" + id;
		} else {
			return id;
		}
	}

	public void deleteSubCatagory(String categoryName, String subCategory) {
		List<String> keys = getKeys2(categoryName, subCategory);
		if (keys != null) {
			// DEL needs at least one key, so nothing is sent when there are no matches.
			if(keys.size()>0){
				jedis.del(keys.toArray(new String[]{}));
			}
		}
	}

	public List<String> getKeys2(String categoryName, String subCategory) {
		List<String> ret = new ArrayList<>();
		String keyStand = getStandardKey(categoryName, subCategory);
		// Matches every key that starts with the standard key, so sub-category "7" also matches
		// keys for "70".
		Set<String> keys = jedis.keys(keyStand + "*");
		if (keys != null) {
			ret.addAll(keys);
		}
		return ret;
	}
	
	public List<String> getPartionKeys(){
		List<String> ret = new ArrayList<>();
		Set<String> keys = jedis.keys(keyRoot + ":" + "*");
		if (keys != null) {
			ret.addAll(keys);
		}
		return ret;
	}
	
	public void deleteAllPartionKeys(){
		List<String> keys = getPartionKeys();
		for(int i=0,size=keys.size();i<size;i++){
			jedis.del(keys.get(i));
		}
		
	}
}
