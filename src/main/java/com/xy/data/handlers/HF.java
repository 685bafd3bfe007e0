/*
 * Caches one handler per class, built lazily through its no-argument constructor, which is made
 * accessible so private constructors work. Later calls with the same class return the same
 * instance, so its active flag is shared by every caller.
 */
package com.xy.data.handlers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理器工厂类
 */
public class HF {

	private static Map<Class<?>, TemplateChangeHandler> handlers = new HashMap<>();

	private HF() {
	}

	public static TemplateChangeHandler get(Class<? extends TemplateChangeHandler> clazz) {
		TemplateChangeHandler handler = handlers.get(clazz);
		if (handler == null) {
			try {
				Constructor<? extends TemplateChangeHandler> cons = clazz.getDeclaredConstructor();
				cons.setAccessible(true);
				handler = cons.newInstance();
				handlers.put(clazz, handler);
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
				e.printStackTrace();
			}
		}
		return handler;
	}
}
