/*
 * Base for server-to-server objects: serialises itself to JSON, reports its runtime class name and
 * copies fields from another instance by reflection.
 */
package com.xy.jedis;

import java.lang.reflect.Field;

import jif.util.json.JsonUtil;

public abstract class AbstractServerTransfer implements ServerTransfer {

	String clazz;

	public void setClazz(String clazz) {
	
	}

	@Override
	public String getClazz() {
		return getClass().getName();
	}

	@Override
	public String toServerString() {
	   	 return JsonUtil.getJsonStringFromJavaPOJO(this);
	}

	@Override
	public void update(ServerTransfer st) {
		// Copies only between identical runtime classes, so both declared-field arrays match by
		// index; superclass fields are not copied.
		if(st.getClass()!=this.getClass()){
			return;
		}
		Field[] fs1=st.getClass().getDeclaredFields();
		Field[] fs2=this.getClass().getDeclaredFields();
		try {
			for(int i=0,len=fs1.length;i<len;i++){
				fs1[i].setAccessible(true);
				fs2[i].setAccessible(true);
				fs2[i].set(this, fs1[i].get(st));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
