/*
 * Redis service that publishes itself as the static instance after startup and hands out
 * GlobalJedisDB connections on a chosen database index, wrapping the shared connection or one
 * borrowed from the pool.
 */
package com.xy.jedis;

import jif.jedis.JedisDB;
import jif.jedis.JedisService;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class GlobalJedisService extends JedisService {
	private static final Logger log = Logger.getLogger(GlobalJedisService.class);
	public static GlobalJedisService   instance;
	
	@Override
	public void startup() throws Exception {
		super.startup();
		instance=this;
	}

	public JedisDB getJedisDB(int dbIndex){
		JedisDB simpleJedis=null;
		Jedis dis = null;
		try {
			if (!usePool ) {
				simpleJedis = new GlobalJedisDB(jedis, partition);
				// The shared connection is switched only when it is on another database, and the
				// switch stays for its later users too.
				if(jedis.getDB()!=dbIndex){
					simpleJedis.selectDB(dbIndex);
				}
			} else {
				if (jedisPool != null) {
					dis = jedisPool.getResource();
					simpleJedis = new GlobalJedisDB(dis, jedisPool, partition);
					simpleJedis.selectDB(dbIndex);
				}
			}
		} catch (Exception e) {
			log.error(this, e);
			if (dis != null) {
				// A pooled connection that failed during setup goes back as broken, and null is
				// returned.
				jedisPool.returnBrokenResource(dis);
			}
			simpleJedis = null;
		}
		return simpleJedis;
	}

}
