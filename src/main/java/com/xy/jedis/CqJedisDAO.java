/*
 * Adds Redis calls on GlobalJedisDB to the library DAO: deleting all keys under a category and
 * sub-category prefix, and listing or deleting every key under the partition root.
 */
package com.xy.jedis;

import java.util.List;

import jif.jedis.IJedisDB;
import jif.jedis.JedisDAOEx;
import jif.jedis.JedisService;

public class CqJedisDAO extends JedisDAOEx {
	public CqJedisDAO(JedisService service) {
		super(service);
	}

	public void deleteSubCatagory(String categoryName, String subCategory) {
		_beginCheck();
		IJedisDB _jedis = getLocalJedis();
		// Does nothing when there is no local connection or it is not a GlobalJedisDB.
		if (_jedis != null&&_jedis instanceof GlobalJedisDB) {
			try {
				((GlobalJedisDB) _jedis).deleteSubCatagory(categoryName, subCategory);
			} catch (Exception e) {
				_onError(e);
			} finally {
				_endCheck();
			}
		}
	}
	
	public List<String> getPartionKeys(){
		// Casts the service to GlobalJedisService and uses the fixed JEDIS_DB_INDEX database, not
		// the local connection.
		GlobalJedisService gservice = (GlobalJedisService) service;
		IJedisDB _jedis = gservice.getJedisDB(GlobalJedisService.JEDIS_DB_INDEX);
		GlobalJedisDB db=(GlobalJedisDB)_jedis;
		return db.getPartionKeys();
	}
	
	public void deletePartionKeys(){
		GlobalJedisService gservice = (GlobalJedisService) service;
		IJedisDB _jedis = gservice.getJedisDB(GlobalJedisService.JEDIS_DB_INDEX);
		GlobalJedisDB db=(GlobalJedisDB)_jedis;
		db.deleteAllPartionKeys();
	}
}
