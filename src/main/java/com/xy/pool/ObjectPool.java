package com.xy.pool;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * Pool of instances made by the no-arg constructor of type; at most max lent out at once.
 */
public class ObjectPool<T> {
	private final GenericObjectPool<T> pool;

	public ObjectPool(final Class<T> type, int minIdle, int max) {
		pool = new GenericObjectPool<T>(new BasePooledObjectFactory<T>() {
			@Override
			public T create() throws Exception {
				return type.getDeclaredConstructor().newInstance();
			}

			@Override
			public PooledObject<T> wrap(T obj) {
				return new DefaultPooledObject<T>(obj);
			}
		});
		pool.setMaxTotal(max);
		pool.setMaxIdle(max);
		pool.setMinIdle(minIdle);
	}
}
