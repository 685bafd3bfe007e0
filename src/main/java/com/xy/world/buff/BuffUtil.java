/*
 * Builds buff objects by reflection from their templates and hands out their instance ids.
 */
package com.xy.world.buff;

import com.xy.data.DataService;
import com.xy.def.BuffType;
import com.xy.template.BuffTemplate;
import com.xy.world.obj.CombatUnit;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuffUtil {

	protected static final Logger log = LoggerFactory.getLogger(BuffUtil.class);
	
	private static AtomicInteger instanceIDGen = new AtomicInteger(1);
	
	public static int getNextID() {
		// Thread-safe counter starting at 1; each call returns a new id until the int wraps.
		return instanceIDGen.getAndIncrement();
	}
	
	/**
	 * 通过BuffID获取创建Buff对象
	 */
	public static Buff createBuff(int buffID,CombatUnit src,CombatUnit tgt)
	{
		Buff buff = null;
		
		try
		{
			BuffTemplate template = (BuffTemplate) DataService.instance.getTemplate(BuffTemplate.class, buffID);
			
			/**获取Buff类型*/
			BuffType tempBuffType = BuffType.getType(template.getBuffType());
			
			// The class is found by naming convention: a BuffType whose toString is X needs a
			// public class com.xy.world.buff.impl.BuffX with a (BuffTemplate, CombatUnit,
			// CombatUnit) constructor.
			String clazzName = "com.xy.world.buff.impl.Buff" + tempBuffType.toString();
			
			Class<?> clz = Class.forName(clazzName);
							
			try
			{
				Constructor<?> ct = clz.getConstructor(new Class[] { BuffTemplate.class, CombatUnit.class, CombatUnit.class});
				buff = (Buff)ct.newInstance(template,src,tgt);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			if (buff == null)
			{
				return null;
			}
			return buff;	
			
		}
		catch(Exception e)
		{
			// Any failure, such as a missing template, class or constructor, is printed and the
			// caller gets null.
			e.printStackTrace();
		}
		return null;
	}
	
}
