/*
 * Maps a PropertyPool to a binary column: makeBytes serializes the pool with toBytes, makeObject
 * parses the bytes into a new pool, and deepCopy clones the pool.
 */
package jif.entity.types.impl;

import java.io.IOException;

import jif.persist.AbstractBlobUserType;
import jif.types.PropertyPool;

import org.hibernate.HibernateException;

/**
 * Hibernate type of a PropertyPool column; a NULL or empty column loads as an empty pool.
 */
public class PropertyPoolType extends AbstractBlobUserType {

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		PropertyPool pool = new PropertyPool();
		if (bytes != null && bytes.length > 0) {
			pool.parse(bytes);
		}
		return pool;
	}

	@Override
	public byte[] makeBytes(Object object) {
		// A null pool is written as null, and that loads back as an empty pool, not as null.
		if (object == null) {
			return null;
		}
		try {
			return ((PropertyPool) object).toBytes();
		} catch (IOException e) {
			// The IOException is wrapped because makeBytes declares no checked exceptions.
			throw new HibernateException(e);
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value == null ? null : ((PropertyPool) value).clone();
	}

	@Override
	public Class<PropertyPool> returnedClass() {
		return PropertyPool.class;
	}
}
