/*
 * Lets Hibernate store a Shelf as a blob: makeBytes calls toDbBytes, and makeObject rebuilds the
 * shelf through fromDbBytes.
 */
package com.xy.item.trade;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class ShelfUserType extends AbstractBlobUserType {

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			return ((Shelf) value).clone();
		} else {
			return null;
		}
	}

	@Override
	public Object makeObject(final byte[] bytes, final Object owner) throws Exception {
		// Null or empty bytes load as a null shelf.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteStream stream = null;
		// The owner must be a StallV2. The shelf starts at the stall_num size, and fromDbBytes
		// grows it when the stored size is larger.
		final Shelf shelf = new Shelf((StallV2)owner);
		try {

			stream = ByteStreamPool.get();
			stream.write(bytes);
			shelf.fromDbBytes(stream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The pooled stream is released even when reading fails; the exception is printed and
			// rethrown.
			ByteStreamPool.release(stream);
		}

		return shelf;
	}

	@Override
	public byte[] makeBytes(Object dbvalue) {
		return dbvalue == null ? null : ((Shelf) dbvalue).toDbBytes();
	}

	@Override
	public Class<Shelf> returnedClass() {
		return Shelf.class;
	}

}
